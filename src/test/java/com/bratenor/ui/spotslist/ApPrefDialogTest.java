package com.bratenor.ui.spotslist;

import static com.bratenor.ui.base.EngineProcess.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.ui.base.EngineProcess;
import com.bratenor.ui.spotlist.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The scan list with the engine running in its own process: the engine's scan fills the list, a
 * network's dialog connects with the password the user types (the engine makes the device's Wi-Fi
 * profile), and Forget has the engine remove it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApPrefDialogTest {
    private static final String SSID = "CafeNet";

    /** The position of the network's row once the list shows it as the engine saw it. */
    private static Integer row(ListView list, boolean hasProfile) {
        if (list.getAdapter() == null)
            return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof VisibleSpotsData.ApItem) {
                WeFiAPInfo ap = ((VisibleSpotsData.ApItem) item).getApInfo();
                if (SSID.equals(ap.getSSID()) && ap.getHasProfile() == hasProfile)
                    return i;
            }
        }
        return null;
    }

    private static WifiConfiguration profile(WifiManager wifi) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks())
            if (("\"" + SSID + "\"").equals(c.SSID))
                return c;
        return null;
    }

    private static AlertDialog open(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogConnectsWithThePasswordAndForgets() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(SSID, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        EngineProcess engine = new EngineProcess(app);
        Intent intent = new Intent(app, SpotsActivity.class).putExtra(SpotsActivity.READ_ONLY_SPOTS_LIST, false);
        SpotsActivity spots = Robolectric.buildActivity(SpotsActivity.class, intent).setup().get();
        // the key check refuses the app's placeholder key; the client is then registered behind it
        engine.registerScreens();

        // the system's scan reaches the engine, whose list reaches the screen
        final ListView list = (ListView) spots.findViewById(android.R.id.list);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        int position = await("the network in the list", () -> row(list, false));
        AlertDialog dialog = open(list, position);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.password_fields).getVisibility());
        ((EditText) dialog.findViewById(R.id.ap_pref_password)).setText("secret123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WifiConfiguration made = await("the engine's profile", () -> profile(wifi));
        assertEquals("\"secret123\"", made.preSharedKey);

        // with the profile, the dialog offers Forget
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        position = await("the network with its profile", () -> row(list, true));
        dialog = open(list, position);
        assertEquals(View.GONE, dialog.findViewById(R.id.password_fields).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await("the profile forgotten", () -> profile(wifi) == null ? wifi : null);
    }
}
