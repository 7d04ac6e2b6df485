package com.bratenor.engine.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.format.Time;

import com.bratenor.engine.EngineDevice;
import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.IWeANDSFRemoteService;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test code only: runs the engine service, lets bindService hand its SDK binder to the clients, and
 * registers a client as initAction does once a key was accepted (no key is made here).
 */
public class SdkTestEngine {
    public final EngineService service;
    public final SdkService sdk;

    public SdkTestEngine(Application app) throws Exception {
        this(app, null);
    }

    /** As above; the given step runs once the app is set up, before the engine service starts. */
    public SdkTestEngine(Application app, java.util.concurrent.Callable<?> beforeEngineStarts) throws Exception {
        // the app's own start in a new process: a fresh service context for this app (another
        // test may have left its own in the static), then the engine service as
        // startEngineService starts it, with the EULA accepted
        ReflectionHelpers.setStaticField(SingleWeFiApp.class, "s_unique", null);
        SingleWeFiApp.init(app, new SingleServiceContext());
        // a device has a battery: the engine reads its sticky broadcast when it starts
        EngineDevice.battery(app, 80, false);
        if (beforeEngineStarts != null)
            beforeEngineStarts.call();
        SingleWeFiApp.startEngineService(true, app);
        ServiceController<EngineService> controller = Robolectric.buildService(EngineService.class,
                shadowOf(app).getNextStartedService()).create();
        service = controller.get();
        IBinder binder = service.onBind(new Intent(IWeANDSFRemoteService.class.getName()));
        sdk = (SdkService) binder;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class), binder);
        controller.startCommand(0, 1);
    }

    /** Waits (running the main looper) until the engine has given the SDK its first state. */
    public WeFiExtendedState awaitState() throws Exception {
        EngineDevice.waitFor("the engine's first state", () -> handler().state() != null);
        return handler().state();
    }

    /**
     * Acts as the system after the engine switched Wi-Fi: waits until the switch is done, then
     * broadcasts the new Wi-Fi state as Android does.
     */
    public void systemReportsWifi(Application app, boolean on) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        EngineDevice.waitFor("the Wi-Fi switch", () -> wifi.isWifiEnabled() == on);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    /** Acts as the system after a scan: broadcasts that scan results are available. */
    public void systemReportsScan(Application app) {
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public SdkEventsHandler handler() {
        return sdk.m_sdkHndlr;
    }

    /** What initAction does after a valid key: add the client, then answer it OK with the state. */
    public void register(WeFiSdkClientIdentity clntId, IWeANDSFCallback callback) throws Exception {
        Time expiry = new Time();
        expiry.set(System.currentTimeMillis() + 24L * 3600 * 1000);
        SdkClient clnt = new SdkClient(callback, new SdkCertificateInfo(1L, expiry),
                new WeFiSdkClientVersion("test", 1), new WeANDSFCallingAppInfo("1", 1, "com.bratenor.test"));
        handler().sdkClnts().addCallback(clntId, clnt);
        WeFiExtendedState state = handler().state() != null ? handler().state() : new WeFiExtendedState();
        if (clntId.wants(WeFiCallbackBitFlags.onInitReplyExtended))
            callback.onInitReplyExtended(clntId, WeANDSFResults.OK, state, com.bratenor.engine.util.General.getWefiSettings(), null);
        else
            callback.onInitReplyBasic(clntId, WeANDSFResults.OK, state);
    }
}
