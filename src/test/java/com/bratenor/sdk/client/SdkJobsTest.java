package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.sdk.SdkTestEngine;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiWifiConfiguration;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK jobs, each through a client bound to the engine service. The clients start behind the
 * key check: they are refused with a made-up key, then registered as initAction registers a
 * client with a valid key.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private Application app;
    private SdkTestEngine engine;

    @Before
    public void startEngine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        engine = new SdkTestEngine(app);
        assertNotNull(engine.awaitState());
    }

    /**
     * One engine serves all the jobs: it starts once, as the app starts it, and each job runs
     * through new clients bound to it.
     */
    @Test
    public void jobsThroughClientsBoundToTheEngine() throws Exception {
        stateAndServiceVersion();
        connectingRequests();
        spotsOperationModeAndCounters();
        maintenanceInternalCommands();
        settingReachesEveryClient();
        eventsReachBoundClientsUntilUnregistered();
        clientInitsAgainAfterTheServiceReconnects();
        // last, as it leaves Wi-Fi off
        wifiAndAutoModeAreAnswered();
    }

    private WeFiLowLevelClient lowClient(SdkRecorder rec) throws Exception {
        WeFiLowLevelClient clnt = new WeFiLowLevelClient();
        clnt.init(app, "made-up", rec.observer(IWeFiLowLevelObserver.class));
        rec.registerBehindKeyCheck(engine, clnt);
        return clnt;
    }

    private WeFiTestLevelClient testClient(SdkRecorder rec) throws Exception {
        WeFiTestLevelClient clnt = new WeFiTestLevelClient();
        clnt.init(app, "made-up", rec.observer(IWeFiTestLevelObserver.class));
        rec.registerBehindKeyCheck(engine, clnt);
        return clnt;
    }

    private WeANDSFClient andsfClient(SdkRecorder rec) throws Exception {
        WeANDSFClient clnt = new WeANDSFClient();
        clnt.init(app, "made-up", rec.observer(IWeANDSFClientObserver.class), null);
        rec.registerBehindKeyCheck(engine, clnt);
        return clnt;
    }

    private void stateAndServiceVersion() throws Exception {
        SdkRecorder rec = new SdkRecorder();
        WeFiLowLevelClient low = lowClient(rec);
        low.getWeFiExtendedState();
        assertNotNull(rec.await("onWeFiExtendedStateReceived").args[0]);
        low.getWeFiSdkServiceVersion();
        assertEquals("ServiceBeta4", ((WeFiSdkServiceVersion) rec.await("onWeFiSdkServiceVersionReceived").args[0]).getName());
        low.getMeasurementRequest();
        rec.await("onMeasurementRequest");
        // auto mode off, then on again: each reaches the engine
        low.turnAutoModeOff();
        assertEquals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF, ((WeFiBasicState) rec.await("onWeFiAutoModeChanged").args[0]).getConnectionMode());
        low.turnAutoModeOn();
        assertEquals(WeFiConnectionModeType.AUTO_ON_SCRN_ON, ((WeFiBasicState) rec.await("onWeFiAutoModeChanged").args[0]).getConnectionMode());

        SdkRecorder highRec = new SdkRecorder();
        WeFiHighLevelClient high = new WeFiHighLevelClient();
        high.init(app, "made-up", highRec.observer(IWeFiHighLevelObserver.class));
        highRec.registerBehindKeyCheck(engine, high);
        high.getWeFiBasicState();
        assertNotNull(highRec.await("onWeFiBasicStateReceived").args[0]);
    }

    /**
     * The engine's process dies and Android, the client still bound, connects the service again
     * before the client's next init: that init goes out and is answered.
     */
    private void clientInitsAgainAfterTheServiceReconnects() throws Exception {
        SdkRecorder rec = new SdkRecorder();
        WeFiLowLevelClient low = lowClient(rec);
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        ServiceConnection conn = bound.get(bound.size() - 1);
        ComponentName name = new ComponentName(app, EngineService.class);
        conn.onServiceDisconnected(name);
        rec.await("onServiceDisconnected");
        conn.onServiceConnected(name, engine.sdk);
        low.init(app, "made-up", rec.observer(IWeFiLowLevelObserver.class));
        rec.registerBehindKeyCheck(engine, low);
    }

    private void wifiAndAutoModeAreAnswered() throws Exception {
        SdkRecorder rec = new SdkRecorder();
        WeFiLowLevelClient low = lowClient(rec);
        // Wi-Fi is on: the client answers from the state it holds
        low.turnWiFiOn();
        assertTrue(((WeFiExtendedState) rec.await("onWiFiStateChanged").args[0]).isWiFiOn());
        low.turnWiFiOff();
        engine.systemReportsWifi(app, false);
        assertFalse(((WeFiExtendedState) rec.await("onWiFiStateChanged").args[0]).isWiFiOn());
        low.turnAutoModeOff();
        assertNotNull(rec.await("onWeFiAutoModeChanged").args[0]);
    }

    private void connectingRequests() throws Exception {
        SdkRecorder rec = new SdkRecorder();
        WeFiTestLevelClient test = testClient(rec);
        test.sendInternalCmds(WeFiInternalCmds.GET_PROFILE_LIST);
        assertNotNull(((WeFiWifiConfiguration) rec.await("onGetprofileList").args[0]).getProfiles());
        WeFiAPInfo ap = new WeFiAPInfo();
        ap.setSSID("cafe");
        ap.setBSSID(new byte[] {0, 1, 2, 3, 4, 5});
        ap.setEncType(WeANDSFEncryptionType.WPA2_ENCRYPTED);
        // the engine connects through a profile that it makes with the password, and forgets it;
        // the connect is the user's, so the engine follows the user's choice (foreign mode)
        test.connectWithPassword(ap, "secret");
        assertTrue(SdkRecorder.until(() -> hasProfile(test, rec, "cafe")));
        assertTrue(SdkRecorder.until(() -> engine.handler().state().getConnectionMode() == WeFiConnectionModeType.FOREIGN));
        test.forgetAp(ap);
        assertTrue(SdkRecorder.until(() -> !hasProfile(test, rec, "cafe")));

        SdkRecorder highRec = new SdkRecorder();
        WeFiHighLevelClient high = new WeFiHighLevelClient();
        high.init(app, "made-up", highRec.observer(IWeFiHighLevelObserver.class));
        highRec.registerBehindKeyCheck(engine, high);
        high.getInternetOverWiFi(0, false);
        assertNotNull(highRec.await("onWeFiBasicStateReceived").args[0]);
        assertEquals(1, engine.handler().sdkClnts().numOfInetRequiring());
        // the last client to release it, not asking to leave Wi-Fi on, has the engine turn Wi-Fi off
        high.releaseInternetOverWiFi(false);
        engine.systemReportsWifi(app, false);
        assertEquals(0, engine.handler().sdkClnts().numOfInetRequiring());
        // the user turns Wi-Fi on again
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        engine.systemReportsWifi(app, true);
    }

    /** Whether the engine's profile list, as the test client gets it, holds the SSID. */
    private static boolean hasProfile(WeFiTestLevelClient test, SdkRecorder rec, String ssid) {
        try {
            test.sendInternalCmds(WeFiInternalCmds.GET_PROFILE_LIST);
            for (WeFiDetailedWiFiConf conf : ((WeFiWifiConfiguration) rec.await("onGetprofileList").args[0]).getProfiles())
                if (("\"" + ssid + "\"").equals(conf.getWifiConf().SSID))
                    return true;
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void settingReachesEveryClient() throws Exception {
        SdkRecorder rec1 = new SdkRecorder();
        SdkRecorder rec2 = new SdkRecorder();
        WeFiLowLevelClient setter = lowClient(rec1);
        lowClient(rec2);
        assertTrue(setter.settingChanger().setProperty(SettingsProperties.ENABLE_TOAST, toast(true)));
        assertEquals(SettingsProperties.ENABLE_TOAST, rec1.await("OnSettingsChanged").args[1]);
        assertEquals(SettingsProperties.ENABLE_TOAST, rec2.await("OnSettingsChanged").args[1]);
        assertTrue(setter.settingChanger().getToastsEnabled());
        setter.settingChanger().setWfBehaviorFileAlmostFullPercent(77);
        assertEquals(SettingsProperties.CROSS_WfBehaviorFileAlmostFullPercent, rec2.await("OnSettingsChanged").args[1]);
        assertEquals(77, com.bratenor.infra.SingleWeFiApp.settingChanger().getWfBehaviorFileAlmostFullPercent());

        SdkRecorder andsfRec = new SdkRecorder();
        WeANDSFClient andsf = andsfClient(andsfRec);
        andsf.setOperationMode(ProvisionClientMode.MONITOR_MODE);
        assertEquals(ProvisionClientMode.MONITOR_MODE,
                ((WeANDSFOperationModeResponse) andsfRec.await("onGetOperationModeResponse").args[0]).getOperationMode());
        assertEquals(SettingsProperties.CLIENT_MODE, rec2.await("OnSettingsChanged").args[1]);

        // two of a kind sent back to back, while the engine's SDK thread is still busy, reach the
        // engine each with its own value
        List<Integer> percents = new CopyOnWriteArrayList<>();
        com.bratenor.infra.SingleWeFiApp.settingChanger().addSettingChangeLstnrItf((property, data) -> {
            if (property == SettingsProperties.CROSS_WfBehaviorFileAlmostFullPercent)
                percents.add(data.getWfBehaviorFileAlmostFullPercent());
        });
        CountDownLatch busy = new CountDownLatch(1);
        new WeFiRunnable(PoolExecutor.SDK_TASKS, "busy") {
            @Override
            public void onRun() throws Exception {
                busy.await();
            }
        }.submitOnThreadPool();
        setter.settingChanger().setWfBehaviorFileAlmostFullPercent(70);
        setter.settingChanger().setWfBehaviorFileAlmostFullPercent(65);
        busy.countDown();
        assertTrue(SdkRecorder.until(() -> percents.size() == 2));
        assertEquals(Arrays.asList(70, 65), percents);
    }

    private static com.bratenor.sdk.common.WeFiSettingsData toast(boolean on) {
        com.bratenor.sdk.common.WeFiSettingsData data = new com.bratenor.sdk.common.WeFiSettingsData();
        data.setEnableToast(on);
        return data;
    }

    private void spotsOperationModeAndCounters() throws Exception {
        SdkRecorder rec = new SdkRecorder();
        WeANDSFClient clnt = andsfClient(rec);

        clnt.getOperationMode();
        assertEquals(ProvisionClientMode.ACTIVE_MODE,
                ((WeANDSFOperationModeResponse) rec.await("onGetOperationModeResponse").args[0]).getOperationMode());


        WeANDSFSearchFilter badFilter = new WeANDSFSearchFilter();
        badFilter.setSsidMatch(new String[] {"cafe", ""});
        clnt.searchNetworksInVicinity(badFilter);
        SdkRecorder.Call err = rec.await("OnRequestError");
        assertEquals(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, err.args[0]);
        assertEquals(WeANDSFResults.INVALID_SEARCH_FILTER, err.args[1]);

        // counters are kept per place: the engine takes the device's GPS fix when a client asks
        // it to (a command that InternalCmdAction runs)
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        testClient(new SdkRecorder()).sendInternalCmds(WeFiInternalCmds.REQUEST_LOCATION);
        assertTrue(SdkRecorder.until(() -> {
            try {
                clnt.updateCustomCounter("app", "place", 1);
                return (Long) rec.await("onUpdateCustomCounterResponse").args[1] > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        clnt.updateCustomCounter("app", "tests", 3);
        SdkRecorder.Call counted = rec.await("onUpdateCustomCounterResponse");
        assertEquals("tests", counted.args[0]);
        assertEquals(3L, counted.args[1]);
        clnt.updateCustomCounter("app", "tests", 4);
        assertEquals(7L, rec.await("onUpdateCustomCounterResponse").args[1]);
    }

    private void maintenanceInternalCommands() throws Exception {
        SdkRecorder rec = new SdkRecorder();
        WeFiTestLevelClient test = testClient(rec);
        test.sendInternalCmds(WeFiInternalCmds.GET_FILE_LIST);
        assertNotNull(rec.await("onGetFileList").args[0]);

        // a command that InternalCmdAction runs: the notification setting goes back to its default
        com.bratenor.sdk.common.WeFiSettingsData notif = new com.bratenor.sdk.common.WeFiSettingsData();
        notif.setCurInetNotif("0");
        assertTrue(test.settingChanger().setProperty(SettingsProperties.CUR_INET_NOTIF, notif));
        assertEquals(SettingsProperties.CUR_INET_NOTIF, rec.await("OnSettingsChanged").args[1]);
        test.sendInternalCmds(WeFiInternalCmds.SET_DEFAULT_NOTIF_SETTINGS);
        assertTrue(SdkRecorder.until(() -> "1".equals(com.bratenor.infra.SingleWeFiApp.settingChanger().getCurInetNotif())));

        // the log files go out in a mail that the user sends
        test.sendLogMail();
        Intent[] mail = new Intent[1];
        assertTrue(SdkRecorder.until(() -> mail[0] != null || (mail[0] = startedMail()) != null));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail[0].getAction());
        assertEquals("application/x-gzip", mail[0].getType());
    }

    /** The mail of the next chooser that the app started, if any. */
    private Intent startedMail() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null)
            if (Intent.ACTION_CHOOSER.equals(started.getAction()))
                return started.getParcelableExtra(Intent.EXTRA_INTENT);
        return null;
    }

    private void eventsReachBoundClientsUntilUnregistered() throws Exception {
        SdkRecorder stays = new SdkRecorder();
        SdkRecorder leaves = new SdkRecorder();
        WeANDSFClient staying = andsfClient(stays);
        WeANDSFClient leaving = andsfClient(leaves);

        // an operation mode answer goes to every client whose flags ask for it
        staying.getOperationMode();
        stays.await("onGetOperationModeResponse");
        leaves.await("onGetOperationModeResponse");

        int registered = engine.handler().sdkClnts().size();
        leaving.Unregister();
        leaves.await("onUnregister");
        assertEquals(registered - 1, engine.handler().sdkClnts().size());

        staying.getOperationMode();
        stays.await("onGetOperationModeResponse");
        assertFalse(leaves.hears("onGetOperationModeResponse", 1000));

        // the engine's tech state and sessions go only to a client whose flags ask for them
        // (onGetTechInfo, which an app adds through GuiSingleWefiApp.getExtraCallbackFlags), not
        // to the one that asked the engine for them
        SdkRecorder plain = new SdkRecorder();
        WeFiTestLevelClient asking = testClient(plain);
        asking.updateCallbackFlags(WeFiCallbackBitFlags.onGetTechInfo.getValue());
        SdkRecorder wider = new SdkRecorder();
        testClient(wider);
        asking.sendInternalCmds(WeFiInternalCmds.GET_WEFI_TECH_STATE);
        String techState = (String) wider.await("onGetWeFiTechState").args[0];
        assertNotNull(techState);
        // the switch-on restrictions hold only their own entries, not the switch-off ones too
        assertTrue(techState, techState.contains("\"m_onRestrictions\":[\"WSRSTR_MONITOR_MODE\"]"));
        assertFalse(plain.hears("onGetWeFiTechState", 1000));
        asking.sendInternalCmds(WeFiInternalCmds.GET_SESSIONS);
        wider.await("onGetSessions");
    }
}
