package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.findwifi.WfCurrentPid;
import com.bratenor.cache.findwifi.WfFindWifiFileCreator;
import com.bratenor.cache.findwifi.WfVenueRecord;
import com.bratenor.cache.findwifi.WfWifiPlaceRecord;
import com.bratenor.cache.opn.WfOpnFileCreator;
import com.bratenor.cache.pub.WfPublicCacheBssidRecord;
import com.bratenor.cache.pub.WfPublicCacheFileCreator;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.engine.EngineDevice;
import com.bratenor.engine.sdk.SdkTestEngine;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.NetworkOperatorRelationship;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfo;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.NetworkUserRelationship;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.sdk.common.WeFiUgmStatus;
import com.bratenor.test.HttpClientTestRunner;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.enc.TWpaAuthType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.types.opn.TAutoSignInProtocol;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.ui.base.dialog.UgmDialogActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.crashreport.CrashReportServer;

/**
 * The SDK jobs that need the server: the engine's settings point it at the backend stand-in, which
 * serves the community-cache partitions of one place. A client forces a server talk, and the spots
 * requests are then answered from what the talk brought in.
 */
@RunWith(HttpClientTestRunner.class)
public class SdkServerJobsTest {
    private static final double LAT = 32.0853, LON = 34.7818;
    private static final String CAFE_BSSID = "00:11:22:33:44:55";
    private static final int PID = WfCurrentPid.CalculatePid(LAT, LON, 10);

    private Application app;
    private SdkTestEngine engine;
    private Object backend;

    /**
     * The backend stand-in runs off the device (loaded by the JVM's own class loader, as Hessian
     * needs), and the engine's server setting names it.
     */
    @Before
    public void startServerAndEngine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Class<?> server = Class.forName("stubs.backend.BackendServer", true, ClassLoader.getSystemClassLoader());
        backend = server.getMethod("Start").invoke(null);
        engine = new SdkTestEngine(app, () -> {
            // the app's server setting names the stand-in
            WfConfigKeyItf setting = CoreFactory.GetConfig().GetItemByAbsolutePath("/wefi/general/default_server");
            setting.Open();
            setting.SetString("host", (String) call("Host"));
            setting.SetInt32("port", (Integer) call("Port"));
            setting.Close();
            return null;
        });
        assertNotNull(engine.awaitState());
    }

    @After
    public void stopServer() throws Exception {
        call("Stop");
    }

    private Object call(String method) throws Exception {
        return backend.getClass().getMethod(method).invoke(backend);
    }

    private void addPartition(String name, byte[] data) throws Exception {
        backend.getClass().getMethod("AddPartition", String.class, long.class, byte[].class).invoke(backend, name, 1000L, data);
    }

    /**
     * A forced server talk brings the partitions of the place, and the spots requests
     * are answered from them; realm credentials saved through a client show in the realm list (of
     * the place's operator), and the engine's errors go to the crash server. A newer version that
     * the server announces in the store shows as the update notification. Public tags of the spots
     * that the device then joins give each spot the category of its venue.
     */
    @Test
    public void serverJobsThroughClientsBoundToTheEngine() throws Exception {
        SdkRecorder testRec = new SdkRecorder();
        WeFiTestLevelClient test = new WeFiTestLevelClient();
        test.init(app, "made-up", testRec.observer(IWeFiTestLevelObserver.class));
        testRec.registerBehindKeyCheck(engine, test);
        // statistics events from a client, sent back to back while its request thread is busy: the
        // user clicked two notifications
        CountDownLatch busy = new CountDownLatch(1);
        ReflectionHelpers.<ExecutorService>getField(test, "m_requests").submit(() -> { busy.await(); return null; });
        test.SendStatisticsEvent(new NotificationClickedEvent(WeFiNotifClickType.NCT_CONNECTED_TO_CELLULAR, null));
        test.SendStatisticsEvent(new NotificationClickedEvent(WeFiNotifClickType.NCT_NOT_CONNECTED, null));
        busy.countDown();

        SdkRecorder rec = new SdkRecorder();
        WeANDSFClient clnt = new WeANDSFClient();
        clnt.init(app, "made-up", rec.observer(IWeANDSFClientObserver.class), null);
        rec.registerBehindKeyCheck(engine, clnt);
        forcedTalkDownloadsThePartitions(clnt, rec);
        // the server has the clicks in the behavior report of a talk, at the latest the forced one
        assertTrue(reportedClick(TNotifClickType.NCT_CONNECTED_TO_CELLULAR.FromEnumToInt()));
        assertTrue(reportedClick(TNotifClickType.NCT_NOT_CONNECTED.FromEnumToInt()));
        // the update notification leads to the store
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(SdkRecorder.until(() -> shadowOf(nm).getNotification(2) != null));
        assertEquals("market", shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getScheme());
        searchFindsTheNetworksNearThePlace(clnt, rec);
        networkInfoAndRankingUseTheCache(clnt, rec);
        savedRealmCredentialsAreInTheRealmList(test, testRec);
        errorsGoToTheCrashServerThatTheSettingNames(test, testRec);
        publicTagsGiveEachSpotTheCategoryOfItsVenue(test, testRec);
    }

    /**
     * Public tags of the spots that the device joins, as the tagging dialog sends them: the server
     * lets users tag a spot it knows, and the social server that the settings name keeps each tag
     * and answers with the category of its venue (not the venue's own name), which the engine gives
     * the spot. The backend's later answers give the spot that category too, so the tag stands.
     */
    private void publicTagsGiveEachSpotTheCategoryOfItsVenue(WeFiTestLevelClient test, SdkRecorder rec) throws Exception {
        CrashReportServer social = new CrashReportServer();
        String url = social.start();
        try {
            test.settingChanger().setSocialServerUrl(url.substring(0, url.indexOf(CrashReportServer.PATH)));
            assertEquals(SettingsProperties.SOCIAL_SERVER_URL, rec.await("OnSettingsChanged").args[1]);
            // the backend and the social server share the tags' store
            backend.getClass().getMethod("SetPublicCategories", ToIntFunction.class).invoke(backend, (ToIntFunction<String>) social::publicCategory);
            tagTheSpotJoined(test, "CornerCafe", "00:11:22:33:44:88", "Cafe", TCategory.CTG_CAFE);
            tagTheSpotJoined(test, "Library", "00:11:22:33:44:99", "Coworking Space", TCategory.CTG_OTHER);
            assertEquals("00:11:22:33:44:99", social.tags().get(1).get("bssid"));
            // the library's talk listed the cafe too: its tag stands
            assertEquals(TCategory.CTG_CAFE, spot("00:11:22:33:44:88").GetCategory());
        } finally {
            social.stop();
        }
    }

    /**
     * Android joins the open spot, which the server knows: a scan that has it, then the connected
     * network, and mobile data goes down as it does once Wi-Fi is up. The user then tags it as a
     * venue of the category, once the engine's talk on the spot is over.
     */
    private void tagTheSpotJoined(WeFiTestLevelClient test, String ssid, String bssid, String venueCategory, TCategory category)
            throws Exception {
        backend.getClass().getMethod("AddAccessPoint", String.class, long.class, String.class, String.class, String.class,
                double.class, double.class).invoke(backend, bssid, Long.parseLong(bssid.substring(15), 16), ssid, "Dizengoff 1", "Tel Aviv", LAT, LON);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult scanned = new ScanResult();
        scanned.SSID = ssid;
        scanned.BSSID = bssid;
        scanned.capabilities = "[ESS]";
        scanned.level = -45;
        scanned.frequency = 2437;
        shadowOf(wifi).setScanResults(Arrays.asList(scanned));
        engine.systemReportsScan(app);
        assertTrue(SdkRecorder.until(() -> spot(bssid) != null));
        DhcpInfo dhcp = new DhcpInfo();
        // the gateway and name server: this machine
        dhcp.gateway = dhcp.dns1 = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo connected = EngineDevice.wifiConnected(app, ssid, bssid);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_BSSID, bssid));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDataState(TelephonyManager.DATA_DISCONNECTED);
        shadowOf(phone).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
        // the talk on the spot lets users tag it, and its topology answer, which also gives the spot's
        // category, is in before the user tags
        assertTrue(SdkRecorder.until(() -> {
            WeFiExtendedState state = engine.handler().state();
            return state.getActiveAP() != null && bssid.equals(state.getActiveAP().getBSSIDAsString())
                    && state.getActiveAP().getUgmStatus() == WeFiUgmStatus.UGMS_ALLOWED
                    && state.getServerState() == WeFiServerState.CONVERSATION_SUCCEEDED;
        }));

        Venue venue = new Venue();
        // the venue search's item of the place
        venue.setJsnItem("{\"id\":\"v-" + ssid + "\",\"verified\":false,\"categories\":[{\"id\":\"c-" + venueCategory
                + "\",\"name\":\"" + venueCategory + "\",\"icon\":\"\",\"primary\":true}],\"name\":\"" + ssid + "\"}");
        test.ugmVenueWebUpdate(engine.handler().state(), WeFiUgmDomain.PUBLIC, UgmDialogActivity.UgmDialogType.UGM_DIALOG_TAG.getValue(), venue);
        assertTrue(SdkRecorder.until(() -> spot(bssid).GetCategory() == category));
    }

    private static AccessPointItf spot(String bssid) {
        return CoreFactory.GetApMgr().GetAccessPointByBssid(Bssid.FromString(bssid));
    }

    /** Whether a behavior report that the server got holds a click on that notification. */
    private boolean reportedClick(int notifType) throws Exception {
        for (Object report : (List<?>) call("Reports")) {
            Object[] events = (Object[]) report.getClass().getMethod("getEventList").invoke(report);
            for (Object event : events == null ? new Object[0] : events)
                if ((Integer) event.getClass().getMethod("getRecType").invoke(event) == TRecType.RTP_NOTIFICATION_CLICKED.FromEnumToInt()
                        && (Integer) event.getClass().getMethod("getIntParam1").invoke(event) == notifType)
                    return true;
        }
        return false;
    }

    /**
     * A client names the crash-report stand-in in the settings; the errors that the engine caught
     * go there when a client asks to send them all.
     */
    private void errorsGoToTheCrashServerThatTheSettingNames(WeFiTestLevelClient test, SdkRecorder rec) throws Exception {
        CrashReportServer crashes = new CrashReportServer();
        String url = crashes.start();
        try {
            WeFiSettingsData server = new WeFiSettingsData();
            server.setCrashServerUrl(url.substring(0, url.indexOf(CrashReportServer.PATH)));
            assertTrue(test.settingChanger().setProperty(SettingsProperties.CRASH_SERVER_URL, server));
            assertEquals(SettingsProperties.CRASH_SERVER_URL, rec.await("OnSettingsChanged").args[1]);
            ErrorReportsMngr.errorReport(new IllegalStateException("caught by the engine"));
            // the report is stored in the engine's own time, and a send while it is being stored has
            // its text cut short: it is sent until the server has its text
            assertTrue(SdkRecorder.until(() -> {
                try {
                    if (crashes.reports().stream().noneMatch(r -> r.get("a").contains("caught by the engine")))
                        test.sendAllErrors();
                    Thread.sleep(100);
                    return crashes.reports().stream().anyMatch(r -> r.get("a").contains("caught by the engine"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }));
        } finally {
            crashes.stop();
        }
    }

    /**
     * Once the engine's own first talk is over, the server gets the partitions of the place and a
     * newer version in the store, and a talk that the client forces brings them.
     */
    private void forcedTalkDownloadsThePartitions(WeANDSFClient clnt, SdkRecorder rec) throws Exception {
        assertTrue(SdkRecorder.until(() -> engine.handler().state().getServerState() == WeFiServerState.CONVERSATION_SUCCEEDED));
        addPartition("FW_" + PID + ".bin", findWifiFile(PID));
        addPartition("PE_7.bin", publicFile());
        addPartition("OPN13_7.bin", opnFile());
        backend.getClass().getMethod("SetUpdate", long.class, int.class, String.class, byte[].class).invoke(backend,
                CoreFactory.GetWeFiVer() + 1, TUpdateImportance.UPI_MARKET.FromEnumToInt(), "update.apk", new byte[1]);
        clnt.triggerCacheUpdate();
        assertEquals(WeANDSFCacheDownloadResult.SUCCESS, rec.await("onCacheUpdateComplete").args[0]);
        assertTrue(call("Log").toString(), ((List<?>) call("Log")).contains("GET /cache/FW_" + PID + ".bin -> 200"));
    }

    private void searchFindsTheNetworksNearThePlace(WeANDSFClient clnt, SdkRecorder rec) throws Exception {
        List<WeANDSFSearchResponse> found = search(clnt, rec);
        assertEquals(2, found.size());
        assertEquals("CafeNet", found.get(0).getSSID());
        assertEquals("LibraryFree", found.get(1).getSSID());
        assertEquals(NetworkOperatorRelationship.OTHER_ROAMING_PARTNER, found.get(0).getOperatorRelationship());
        assertEquals("Library", found.get(1).getVenue().getVenueName());
    }

    @SuppressWarnings("unchecked")
    private void networkInfoAndRankingUseTheCache(WeANDSFClient clnt, SdkRecorder rec) throws Exception {
        clnt.retrieveNetworkInformation(new WeANDSFWifiInfoRequest("CafeNet", Bssid.FromString(CAFE_BSSID).Value()));
        WeANDSFSearchResponse info = ((List<WeANDSFSearchResponse>) rec.await("onWeANDSFSearchResponse").args[0]).get(0);
        assertEquals(WeANDSFApCategories.COFFEESHOP, info.getCategory());
        assertTrue(info.getIsCaptivePortal());

        List<WeANDSFNetworkInfo> nets = new ArrayList<WeANDSFNetworkInfo>();
        nets.add(new WeANDSFWifiInfo("Other", Bssid.FromString("00:11:22:33:44:77").Value(), (short) -60,
                NetworkOperatorRelationship.UNKNOWN, NetworkUserRelationship.UNKNOWN));
        nets.add(new WeANDSFWifiInfo("CafeNet", Bssid.FromString(CAFE_BSSID).Value(), (short) -60,
                NetworkOperatorRelationship.UNKNOWN, NetworkUserRelationship.UNKNOWN));
        clnt.prioritizeNetworks(nets);
        List<WeANDSFNetworkInfo> ranked = (List<WeANDSFNetworkInfo>) rec.await("onPrioritizeNetworksResponse").args[0];
        assertEquals(2, ranked.size());
        for (WeANDSFNetworkInfo net : ranked) {
            WeANDSFWifiInfo wifi = (WeANDSFWifiInfo) net;
            boolean cafe = "CafeNet".equals(wifi.getSSID());
            assertEquals(cafe ? WeANDSFApCategories.COFFEESHOP : WeANDSFApCategories.NONE, wifi.getCategory());
            assertEquals(cafe ? NetworkOperatorRelationship.OTHER_ROAMING_PARTNER : NetworkOperatorRelationship.UNKNOWN,
                    wifi.getOperatorRelationship());
        }
        assertTrue(ranked.get(0).getPriorityRank() < ranked.get(1).getPriorityRank());
    }

    /** The engine saves them in its own time, so the list is asked for until it has them. */
    private void savedRealmCredentialsAreInTheRealmList(WeFiTestLevelClient test, SdkRecorder rec) throws Exception {
        test.saveRealmCredentials("cafe.example", "guest", "secret");
        assertTrue(SdkRecorder.until(() -> {
            try {
                test.sendInternalCmds(WeFiInternalCmds.REQUEST_REALM_LIST);
                @SuppressWarnings("unchecked")
                List<WeFiOpnRealmInfo> realms = (List<WeFiOpnRealmInfo>) rec.await("OnRealmListUpdate").args[0];
                return realms.size() == 1 && realms.get(0).hasCredentials() && "guest@cafe.example".equals(realms.get(0).getUserName());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** Searches until the engine has loaded the place file that the talk brought in. */
    @SuppressWarnings("unchecked")
    private static List<WeANDSFSearchResponse> search(WeANDSFClient clnt, SdkRecorder rec) throws Exception {
        WeANDSFSearchFilter filter = new WeANDSFSearchFilter();
        WeANDSFLocation place = new WeANDSFLocation();
        place.setLatitude(LAT);
        place.setLongitude(LON);
        filter.setFocusLocation(place);
        filter.setSearchRadius(1000);
        filter.setMaxResults(10);
        filter.setIncludeSecure(true);
        filter.setIncludeCaptive(true);
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            rec.calls.clear();
            clnt.searchNetworksInVicinity(filter);
            SdkRecorder.Call answer = rec.awaitAny("onWeANDSFSearchResponse", "OnRequestError");
            if (answer.name.equals("onWeANDSFSearchResponse"))
                return (List<WeANDSFSearchResponse>) answer.args[0];
            assertEquals(WeANDSFResults.SEARCH_FILES_NOT_FOUND, answer.args[1]);
            assertFalse("the place file was not loaded", System.currentTimeMillis() > end);
        }
    }

    private static byte[] findWifiFile(int pid) throws Exception {
        File tmp = File.createTempFile("fwfile", ".bin");
        WfFindWifiFileCreator creator = WfFindWifiFileCreator.Create(pid, tmp.getPath());
        creator.OpenAndClean();
        creator.AddRecord(place("CafeNet", "Cafe", LAT + 0.001, LON));
        creator.AddRecord(place("LibraryFree", "Library", LAT, LON + 0.002));
        creator.AddRecord(place("FarAway", "Far", LAT + 0.05, LON));
        creator.Close();
        byte[] data = Files.readAllBytes(tmp.toPath());
        tmp.delete();
        return data;
    }

    private static WfWifiPlaceRecord place(String ssid, String name, double lat, double lon) {
        WfVenueRecord venue = WfVenueRecord.Create(name, lat, lon, "IL", "", "Tel Aviv", "Dizengoff", "6433",
                TLocationType.LCT_INDOOR);
        return WfWifiPlaceRecord.Create(ssid, TEncMode.ENC_NONE, TCategory.CTG_CAFE, false, venue);
    }

    private static byte[] publicFile() throws Exception {
        WfPublicCacheFileCreator creator = WfPublicCacheFileCreator.GetInstance(7);
        creator.Add(WfPublicCacheBssidRecord.GetInstance(Bssid.FromString(CAFE_BSSID).Value(), 0, true,
                TCategory.CTG_CAFE.FromEnumToInt(), true, TCaptiveLoginType.CLT_ACCEPT_TERMS, TCaptivePayType.PYT_FREE));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        creator.Dump(out);
        return out.toByteArray();
    }

    private static byte[] opnFile() throws Exception {
        WfOpnFileCreator creator = WfOpnFileCreator.Create();
        creator.AddRecord("/WLAN/CafeNet/*", 11, "Cafe Chain", TOpnOperatorType.OPN_PARTNER, "cafe.example",
                "Cafe Chain", TAutoSignInProtocol.SIP_WISPR, true, TWpaAuthType.WAT_DONT_CONNECT, true, false, 1.0f,
                1.0f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        creator.Dump(out);
        return out.toByteArray();
    }
}
