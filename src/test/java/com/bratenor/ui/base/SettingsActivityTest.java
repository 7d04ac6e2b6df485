package com.bratenor.ui.base;

import static com.bratenor.engine.EngineDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.ui.base.dialog.LoaderDialog;
import com.bratenor.ui.main.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen with the engine running in its own process: a preference that the user
 * changes goes through the SDK setting changer to the engine's setting, and the engine's answer
 * closes the waiting dialog and shows the new value.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void changedPreferenceReachesTheEngineSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineProcess engine = new EngineProcess(app);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // the key check refuses the app's placeholder key; the client is then registered behind it
        WeFiTestLevelClient client = engine.registerScreens();

        shadowOf(home).clickMenuItem(R.id.wefiSettingsMenuItem);
        Intent next = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        final CheckBoxPreference openNetworks = (CheckBoxPreference) settings.findPreference("ui_setting_open_networks_notification_key");
        int engineValue = (Integer) engine.setting("getWfShowOpenNetworkNotif");
        final boolean wasShown = openNetworks.isChecked();
        assertEquals(engineValue % 10 == 1, wasShown);

        // the user taps the switch
        ReflectionHelpers.callInstanceMethod(openNetworks, "onClick");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoaderDialog);
        final LoaderDialog waiting = (LoaderDialog) ShadowDialog.getLatestDialog();
        waitFor("the engine's setting", () -> (Integer) engine.setting("getWfShowOpenNetworkNotif") == (wasShown ? 10 : 11));
        waitFor("the engine's answer", () -> !waiting.isShowing());
        assertEquals(!wasShown, openNetworks.isChecked());
        assertEquals(wasShown ? 10 : 11, client.settingChanger().getWfShowOpenNetworkNotif());
        assertFalse(settings.isFinishing());
    }
}
