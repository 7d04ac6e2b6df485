/*
 * Drives the launcher's dialogs by calling the engine callback that the screens' test client
 * holds, then idling the main looper so the posted UI work runs before the checks. Each test first
 * builds the launcher activity. callback() is only called after that, and after the singletons
 * were cleared for the case. Both licence tests share eulaOverLauncher, which goes from a refused
 * init through the loader to the shown licence dialog. The popup test sends a successful init
 * reply, then Wi-Fi state events, and follows the popup activity that the app starts.
 */
package com.bratenor.ui.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.R;
import com.bratenor.ui.main.WeFiApp;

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
 * The dialogs that the engine's events open over the app: the licence agreement when the engine
 * refuses the init until it is accepted, and the popup of a frequently used network nearby.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** Each case is a new start of the app: its singletons are made anew for this test's application. */
    @Before
    public void newAppProcess() {
        // The fields are cleared before any activity is built, so nothing built for an earlier
        // case keeps that case's application or callback.
        ReflectionHelpers.setStaticField(SingleWeFiApp.class, "s_unique", null);
        ReflectionHelpers.setStaticField(GuiPrefs.class, "m_unique", null);
    }

    /**
     * Reads two private fields by reflection: the GUI singleton's test client, then that client's
     * callback. Calling the returned object stands for an event sent by the engine.
     */
    private static IWeANDSFCallback callback() {
        WeFiTestLevelClient client = ReflectionHelpers.getField(GuiSingleWefiApp.getInstance(), "m_testClnt");
        return ReflectionHelpers.getField(client, "m_callback");
    }

    /**
     * Builds a new object on each call, so a caller can change it without touching the one sent in
     * another reply. Wi-Fi is idle, the cell's data is disconnected, the mode is auto with the
     * screen on, and there is no server state.
     */
    private static WeFiExtendedState state() {
        WeFiExtendedState state = new WeFiExtendedState();
        state.setWiFiState(WeFiWiFiState.IDLE);
        WeFiCellInfo cell = new WeFiCellInfo();
        cell.setCellDataState(WeFiCellDataState.DISCONNECTED);
        state.setActiveCell(cell);
        state.setConnectionMode(WeFiConnectionModeType.AUTO_ON_SCRN_ON);
        state.setServerState(WeFiServerState.NONE);
        return state;
    }

    /** The launcher, refused until the licence is accepted; returns the licence dialog once its page loaded. */
    private static AlertDialog eulaOverLauncher(WeFiApp launcher) throws Exception {
        // The refusal comes with no state but with an empty settings object. Idling the looper
        // lets the launcher handle the reply before its dialog field is read.
        callback().onInitReplyExtended(null, WeANDSFResults.EULA_NOT_ACCEPTED, null, new WeFiSettingsData(), null);
        shadowOf(Looper.getMainLooper()).idle();
        EULADialog eula = ReflectionHelpers.getField(launcher, "m_eulaDialog");
        // a loader is up while the licence page loads
        LoaderDialog loader = (LoaderDialog) ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // The licence text is a WebView inside the dialog's own content view, which is looked up
        // by id.
        WebView page = ((ViewGroup) ReflectionHelpers.getField(eula, "m_eulaContentView")).findViewById(R.id.contentWebView);
        assertEquals("file:///android_res/raw/wefi_license_agreement.htm", shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView neither loads the page nor calls its client, so the test reports
        // the finish itself. This is the step that hides the loader and shows the licence, as the
        // two checks after it confirm.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(eula.isShowing());
        assertFalse(loader.isShowing());
        return eula;
    }

    @Test
    public void closingTheLicenceQuitsTheApp() throws Exception {
        WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
        AlertDialog eula = eulaOverLauncher(launcher);
        // The negative button alone must end the launcher; the looper is idled in case the finish
        // is posted.
        eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void extendedLicenceStartsTheEngineOnlyWithBothBoxesChecked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is written before the launcher is built, so the licence dialog comes up with
        // its two check boxes; commit() writes it at once.
        app.getSharedPreferences("gui_prefs_file", Context.MODE_PRIVATE).edit().putBoolean("extended_agreement_setting", true).commit();
        WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
        AlertDialog eula = eulaOverLauncher(launcher);
        // Drops the services started while launching, so the next started service read below can
        // only be the one started by the accept click.
        shadowOf(app).clearStartedServices();

        // With neither box checked, Accept shows the confirmation message and leaves the licence
        // dialog open.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.confirmEULA), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(eula.isShowing());
        ((CheckBox) eula.findViewById(R.id.checkBoxAgreeLicense)).setChecked(true);
        ((CheckBox) eula.findViewById(R.id.checkBoxAgreeLocation)).setChecked(true);
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(eula.isShowing());
        // The intent that starts the engine service must carry the accept flag. Its default is
        // false, so an intent without the extra fails the check.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.bratenor.engine.logic.EngineService", start.getAction());
        assertTrue(start.getBooleanExtra(SingleWeFiApp.EXTRA_ACCEPT_EULA_KEY, false));
        // The loader is shown again, waiting for the engine's next init reply, and the launcher
        // stays open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoaderDialog);
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void frequentNetworkNearbyOpensThePopupWhoseButtonOpensTheSpotsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WeFiApp.class).setup();
        // A successful init comes first, so the Wi-Fi event below reaches an app that is past its
        // init.
        callback().onInitReplyExtended(null, WeANDSFResults.OK, state(), new WeFiSettingsData(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the activities started by the init, so the next one read is the popup.
        shadowOf(app).clearNextStartedActivities();

        WeFiAPInfo ap = new WeFiAPInfo();
        ap.setSSID("CafeSpot");
        WeFiExtendedState spoc = state();
        spoc.setWiFiAvailability(WeFiWiFiAvailabilities.SPOC, ap);
        // the engine's Wi-Fi state event, with a frequently used network nearby
        callback().onWiFiStateChanged(spoc);
        shadowOf(Looper.getMainLooper()).idle();
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SpocPopupWindowActivity.class.getName(), popupIntent.getComponent().getClassName());
        // The default given here is true, so only an extra set to false passes the check: the
        // popup was opened directly, not from a notification.
        assertFalse(popupIntent.getBooleanExtra(app.getString(R.string.ExtraForNotifIntent), true));
        // once per stay near it
        callback().onWiFiStateChanged(spoc);
        shadowOf(Looper.getMainLooper()).idle();
        // A second identical event starts nothing, because the popup was already shown for this
        // network.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The popup is built from the exact intent that the app started, so it reads the network
        // name from its extras.
        SpocPopupWindowActivity popup = Robolectric.buildActivity(SpocPopupWindowActivity.class, popupIntent).setup().get();
        // a dialog activity: over a nearly opaque black window
        assertEquals(app.getColor(R.color.wefiTransparentBlack), ((ColorDrawable) popup.getWindow().getDecorView().getBackground()).getColor());
        assertEquals("CafeSpot " + app.getString(R.string.wifiConnectionAvailable),
                ((TextView) popup.findViewById(R.id.spocPopUpUpperTextView)).getText().toString());
        // The button is taken by its place, as the second child of the layout's root view.
        ViewGroup content = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(1).performClick();
        // The button opens the system Wi-Fi settings screen and closes the popup.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(popup.isFinishing());
    }
}
