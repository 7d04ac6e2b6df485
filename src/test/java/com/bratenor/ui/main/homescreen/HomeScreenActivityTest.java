package com.bratenor.ui.main.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.SettingsActivity;
import com.bratenor.ui.base.dialog.LoaderDialog;
import com.bratenor.ui.main.R;
import com.bratenor.ui.main.WeFiAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen behind the key check: the engine's state and settings, as the init reply hands
 * them to the screens' client, show in the connection details; the menu's settings item opens the
 * settings screen, whose notification switch shows the engine's setting and sends a change.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    @Test
    public void connectionDetailsShowTheStateAndTheMenuOpensSettings() throws Exception {
        WeFiAPInfo ap = new WeFiAPInfo();
        ap.setSSID("HomeNet");
        ap.setIsConnected(true);
        WeFiExtendedState state = new WeFiExtendedState();
        state.setWiFiState(WeFiWiFiState.INTERNET);
        state.setActiveAP(ap);
        state.setActiveCell(new WeFiCellInfo());
        state.setConnectionMode(WeFiConnectionModeType.AUTO_ON_SCRN_ON);
        state.setServerState(WeFiServerState.NONE);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // behind the key check: the client hears the reply that initAction sends after a valid key
        WeFiSettingsData settings = new WeFiSettingsData();
        settings.setCurInetNotif("1");
        settings.setWfShowOpenNetworkNotif(11);
        WeFiAppTest.initReply(WeANDSFResults.OK, state, settings, null);

        assertEquals("HomeNet", ((TextView) home.findViewById(R.id.networkNameTextView)).getText().toString());

        shadowOf(home).clickMenuItem(R.id.wefiSettingsMenuItem);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        CheckBoxPreference openNetworks = (CheckBoxPreference) settingsScreen.findPreference("ui_setting_open_networks_notification_key");
        assertTrue(openNetworks.isChecked());
        assertTrue(openNetworks.isEnabled());
        // a change is sent to the engine, with the waiting dialog up until its answer
        openNetworks.getOnPreferenceChangeListener().onPreferenceChange(openNetworks, Boolean.FALSE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoaderDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
