package com.bratenor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher: it waits for the init reply that the screens' client hears, then opens the home
 * activity that the Caller extra asks for, or shows the dialog of the init failure.
 */
@RunWith(RobolectricTestRunner.class)
public class WeFiAppTest {

    private static void initReply(WeANDSFResults result, WeFiExtendedState state, String failure) throws Exception {
        WeFiTestLevelClient client = ReflectionHelpers.getField(GuiSingleWefiApp.getInstance(), "m_testClnt");
        IWeANDSFCallback callback = ReflectionHelpers.getField(client, "m_callback");
        callback.onInitReplyExtended(null, result, state, new WeFiSettingsData(), failure);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedKeyShowsTheInvalidKeyDialogWhoseButtonQuits() throws Exception {
        WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
        // what initAction answers for the app's placeholder key
        initReply(WeANDSFResults.INVALID_KEY, null, "Wrong Key");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launcher.getString(R.string.initFailedInvalidKey), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void callerExtraOpensTheFindWifiHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeFiApp.class).putExtra("Caller", 1);
        WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class, intent).setup().get();
        WeFiExtendedState state = new WeFiExtendedState();
        state.setWiFiState(WeFiWiFiState.IDLE);
        state.setActiveCell(new WeFiCellInfo());
        state.setConnectionMode(WeFiConnectionModeType.AUTO_ON_SCRN_ON);
        state.setServerState(WeFiServerState.NONE);
        // behind the key check: the reply that initAction sends after a valid key
        initReply(WeANDSFResults.OK, state, null);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FindWifiActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
