/*
 * Starts the launcher with the spots list enabled, then answers its init with settings that put
 * the client in monitor mode. The launcher opens the monitor mode activity, whose title is touched
 * with two fingers to open the spots list. An auto mode change event then takes the user to the
 * home screen. The engine's callback is taken once from the test client by reflection and used for
 * both events, so the order is fixed: init reply, touch, mode change.
 */
package com.bratenor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.main.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Monitor mode: the launcher opens it when the engine's settings put the client in monitor mode;
 * its title opens the spots list on a two-finger touch where the spots list is enabled, and the
 * engine leaving monitor mode takes the user to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorModeActivityTest {

    /**
     * Puts pointer i at x = 10 + 20i, y = 10, so two pointers sit at (10,10) and (30,10). Both
     * times are 0, and precision is 1 on each axis, with no meta state, buttons, device, edges,
     * source or flags.
     */
    private static MotionEvent touch(int action, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 20 * i;
            coords[i].y = 10;
        }
        return MotionEvent.obtain(0, 0, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void launcherOpensMonitorModeWhichLeavesWhenTheEngineLeavesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The spots list flag is written before the launcher exists, so the two-finger touch below
        // is allowed to open the list.
        app.getSharedPreferences("gui_prefs_file", Context.MODE_PRIVATE).edit().putBoolean("enable_spots_list", true).commit();
        WeFiApp launcher = Robolectric.buildActivity(WeFiApp.class).setup().get();
        WeFiTestLevelClient client = ReflectionHelpers.getField(GuiSingleWefiApp.getInstance(), "m_testClnt");
        IWeANDSFCallback callback = ReflectionHelpers.getField(client, "m_callback");
        WeFiSettingsData settings = new WeFiSettingsData();
        // Monitor mode comes from the settings, and the state's connection mode agrees with it.
        settings.setClientMode(ProvisionClientMode.MONITOR_MODE);
        // behind the key check: the reply that initAction sends after a valid key
        callback.onInitReplyExtended(null, WeANDSFResults.OK, WeFiAppTest.idleState(WeFiConnectionModeType.MONITOR), settings, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MonitorModeActivity.class.getName(), next.getComponent().getClassName());
        MonitorModeActivity monitor = Robolectric.buildActivity(MonitorModeActivity.class, next).setup().get();
        TextView title = (TextView) monitor.findViewById(R.id.textViewTitle);
        assertEquals(monitor.getString(R.string.monitorMode), title.getText().toString());

        title.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        // The action code holds pointer index 1 in the index bits: 5 | (1 << 8) = 261, a second
        // finger going down after the first.
        title.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        Intent spots = shadowOf(monitor).getNextStartedActivity();
        assertEquals("com.bratenor.WEFI_MAIN", spots.getAction());
        // The default is -1, so a spots list intent without the Caller extra fails the check.
        assertEquals(2, spots.getIntExtra("Caller", -1));

        // the engine leaves monitor mode
        callback.onWeFiAutoModeChangedExtended(WeFiAppTest.idleState(WeFiConnectionModeType.AUTO_ON_SCRN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(monitor.isFinishing());
    }
}
