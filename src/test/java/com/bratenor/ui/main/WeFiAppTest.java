/*
 * Shows how the launcher acts on each init reply. initReply sends the reply through the callback
 * that the screens' client holds and idles the main looper, so a test can check dialogs and
 * started activities right after it. The other screen tests use the public initReply and idleState
 * helpers too. Each case clears the app singleton first. The failure case resets it again inside
 * its loop, so every reply goes to a new launcher.
 */
package com.bratenor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.main.findwifi.FindWifiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher: it waits for the init reply that the screens' client hears, then opens the home
 * activity that the Caller extra asks for, or shows the dialog of the init failure.
 */
@RunWith(RobolectricTestRunner.class)
public class WeFiAppTest {

    @Before
    public void freshAppProcess() {
        // without the launchers and the context of other tests
        ReflectionHelpers.setStaticField(SingleWeFiApp.class, "s_unique", null);
    }

    /**
     * The short form sends an empty settings object.
     */
    private static void initReply(WeANDSFResults result, WeFiExtendedState state, String failure) throws Exception {
        initReply(result, state, new WeFiSettingsData(), failure);
    }

    /** The engine's state when Wi-Fi is idle. */
    public static WeFiExtendedState idleState(WeFiConnectionModeType mode) {
        // Unlike the dialog tests' state, the cell info here is left empty. It is public and
        // static so the other screen tests can build their replies from it.
        WeFiExtendedState state = new WeFiExtendedState();
        state.setWiFiState(WeFiWiFiState.IDLE);
        state.setActiveCell(new WeFiCellInfo());
        state.setConnectionMode(mode);
        state.setServerState(WeFiServerState.NONE);
        return state;
    }

    /** The init reply as the screens' client hears it from the engine; other tests of the screens use it too. */
    public static void initReply(WeANDSFResults result, WeFiExtendedState state, WeFiSettingsData settings, String failure) throws Exception {
        // The client is looked up on each call, so the reply follows the singleton built for the
        // current case.
        WeFiTestLevelClient client = ReflectionHelpers.getField(GuiSingleWefiApp.getInstance(), "m_testClnt");
        IWeANDSFCallback callback = ReflectionHelpers.getField(client, "m_callback");
        callback.onInitReplyExtended(null, result, state, settings, failure);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterTheLicenceARefusedKeyShowsOneInvalidKeyDialogWhoseButtonQuits() throws Exception {
        WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
        // the engine refuses the init until the licence is accepted
        initReply(WeANDSFResults.EULA_NOT_ACCEPTED, null, null);
        AlertDialog eula = ReflectionHelpers.getField(launcher, "m_eulaDialog");
        WebView page = ((View) ReflectionHelpers.getField(eula, "m_eulaContentView")).findViewById(R.id.contentWebView);
        // Finishing the page by hand brings up the licence dialog, so its Accept button can be
        // pressed.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Accept starts the app again (startApp), which registers the launcher once more
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // what initAction answers for the app's placeholder key
        initReply(WeANDSFResults.INVALID_KEY, null, "Wrong Key");

        // Counts the alert dialogs still showing whose message is the invalid key text, and skips
        // those without a message. The launcher is registered twice, yet only one such dialog may
        // show.
        String invalidKey = launcher.getString(R.string.initFailedInvalidKey);
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && shadowOf((AlertDialog) dialog).getMessage() != null
                    && invalidKey.equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
                shown++;
        assertEquals(1, shown);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog is the invalid key dialog; its button ends the launcher.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theOtherInitFailuresEachShowTheirDialogWhoseButtonActs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same market link is both the description sent with the carrier refusal and the
        // address expected in the intent it opens.
        String market = "http://market.android.com/details?id=com.bratenor.wefi";
        // the engine's reply per refusal, with the description that it sends along; the dialog's text; its button
        Object[][] cases = {
            { WeANDSFResults.INIT_FAILED_NOT_ALLOWED_BY_CARRIER, market, R.string.carrierDialogTitle, R.id.carrier_dialog_button },
            { WeANDSFResults.INIT_FAILED_WEFI_ALREADY_INSTALLED, "com.other.wifi", R.string.anotherWefiAppRunning, AlertDialog.BUTTON_POSITIVE },
            { WeANDSFResults.KEY_EXPIRED, "Wrong Key", R.string.initFailedKeyExpired, AlertDialog.BUTTON_POSITIVE },
            { WeANDSFResults.KEY_LEVEL_TOO_LOW, "Wrong Key", R.string.initFailedKeyLevelTooLow, AlertDialog.BUTTON_POSITIVE },
        };
        for (Object[] c : cases) {
            // Called directly as a plain method, so each reply reaches a new launcher and a new
            // singleton.
            freshAppProcess();
            WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
            // Clears what was started so far, so the check below sees only what the button starts.
            shadowOf(app).clearNextStartedActivities();
            initReply((WeANDSFResults) c[0], null, (String) c[1]);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            String text = launcher.getString((Integer) c[2]);
            // The carrier dialog has its text in the title and its button in its own layout, found
            // by view id. The others keep the text in the message and use the positive button.
            if (c[0] == WeANDSFResults.INIT_FAILED_NOT_ALLOWED_BY_CARRIER)
                assertEquals(text, shadowOf(dialog).getTitle().toString());
            else
                assertEquals(text, shadowOf(dialog).getMessage().toString());
            // BUTTON_POSITIVE is -1 while view ids are positive, so the value alone tells which
            // lookup to use.
            int button = (Integer) c[3];
            (button == AlertDialog.BUTTON_POSITIVE ? dialog.getButton(button) : dialog.findViewById(button)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // The carrier case views the market address, and the already-installed case deletes
            // the package named in the description. The key failures are only checked for closing
            // the launcher.
            if (c[0] == WeANDSFResults.INIT_FAILED_NOT_ALLOWED_BY_CARRIER)
                assertEquals(Intent.ACTION_VIEW + " " + market, next.getAction() + " " + next.getDataString());
            else if (c[0] == WeANDSFResults.INIT_FAILED_WEFI_ALREADY_INSTALLED)
                assertEquals(Intent.ACTION_DELETE + " package:com.other.wifi", next.getAction() + " " + next.getDataString());
            // The result's name is the failure message, so a failing case can be told apart.
            assertTrue(c[0].toString(), launcher.isFinishing());
        }
    }

    @Test
    public void callerExtraOpensTheFindWifiPageOfTheDevicesPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and the network provider has the last known fix, so the page is built from
        // that fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(32.0853);
        here.setLongitude(34.7818);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Caller 1 asks the launcher to open the find Wi-Fi page once the init succeeds.
        Intent intent = new Intent(app, WeFiApp.class).putExtra("Caller", 1);
        WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class, intent).setup().get();
        WeFiExtendedState state = idleState(WeFiConnectionModeType.AUTO_ON_SCRN_ON);
        WeFiSettingsData settings = new WeFiSettingsData();
        // The page's address is built from the social server URL that comes in the engine's
        // settings.
        settings.setSocialServerUrl("http://127.0.0.1:8099");
        // behind the key check: the reply that initAction sends after a valid key
        initReply(WeANDSFResults.OK, state, settings, null);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FindWifiActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // the page of the places around the device, from the social server that the engine names
        FindWifiActivity findWifi = Robolectric.buildActivity(FindWifiActivity.class, next).setup().get();
        WebView page = (WebView) findWifi.findViewById(R.id.webkit);
        // The server from the settings, a fixed path, and the last known latitude and longitude as
        // lat and lng.
        assertEquals("http://127.0.0.1:8099/ctlClient/?id=103&lat=32.0853&lng=34.7818", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // without the internet, the offline page
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "no internet", shadowOf(page).getLastLoadedUrl());
        assertEquals("file:///android_asset/FindWifi/nointernet.html", shadowOf(page).getLastLoadedUrl());
    }
}
