/*
 * Checks which home screen MainActivity opens for each screen size, then walks every item of the
 * normal home screen's menu. homeChosenByMainActivity builds MainActivity, which finishes at once,
 * and returns the intent it started. The menu test sets the device location and the score board
 * preference, builds the home screen, and sends the init reply through WeFiAppTest.initReply. It
 * then swaps the client's binder for a proxy that records the calls. The items are selected one by
 * one, and after each the next started activity or latest dialog is read, so the order of these
 * steps matters.
 */
package com.bratenor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.common.IWeANDSFRemoteService;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.main.homescreen.HomeScreenActivity;
import com.bratenor.ui.main.homescreen.HomeScreenForLargeScreenActivity;
import com.bratenor.wefiavailablenetworksui.WeFiAvailableNetworksActivity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainActivity picks the home screen by the screen's size; the home screen's menu, behind the key
 * check, offers each item and each leads to its screen, dialog or request to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshAppProcess() {
        // Cleared before each case, so the app singleton is built again for this test's
        // application.
        ReflectionHelpers.setStaticField(SingleWeFiApp.class, "s_unique", null);
    }

    private static Intent homeChosenByMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        // Read from the activity's own shadow, because MainActivity starts the home screen itself.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void normalScreenHomeMenuLeadsToEachScreenAndAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent homeIntent = homeChosenByMainActivity();
        assertEquals(HomeScreenActivity.class.getName(), homeIntent.getComponent().getClassName());

        // a known location, as the find Wi-Fi item needs one
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider gets a fix, stamped with the current time, so the location is
        // fresh when the find Wi-Fi item reads it.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        ((GuiPrefs) GuiPrefs.getInstance()).setShowScoreboard(true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, homeIntent).setup().get();

        // behind the key check: the reply that initAction sends after a valid key
        WeFiExtendedState state = WeFiAppTest.idleState(WeFiConnectionModeType.AUTO_ON_SCRN_ON);
        state.setRealmListSize(1);
        WeFiSettingsData settings = new WeFiSettingsData();
        // The quit item is expected in the menu, and the settings sent with the reply enable it.
        settings.setEnableQuitMenu(true);
        WeFiAppTest.initReply(WeANDSFResults.OK, state, settings, null);
        WeFiTestLevelClient client = ReflectionHelpers.getField(GuiSingleWefiApp.getInstance(), "m_testClnt");
        // the engine's side of the binder, recording the requests that reach it
        final List<String> requests = new CopyOnWriteArrayList<String>();
        // Installed after the init reply, so only requests made by the menu are recorded. Calls
        // that return results get OK, and every other call gets null.
        ReflectionHelpers.setField(client, "m_serviceProxy", Proxy.newProxyInstance(IWeANDSFRemoteService.class.getClassLoader(),
                new Class<?>[] {IWeANDSFRemoteService.class}, (proxy, method, args) -> {
                    requests.add(method.getName());
                    return method.getReturnType() == WeANDSFResults.class ? WeANDSFResults.OK : null;
                }));
        // the first run's tutorial
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        // Rebuilding the menu after the reply makes the items depend on the state just received.
        home.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(home).getOptionsMenu();
        int[] offered = {R.id.wefiSettingsMenuItem, R.id.wefiNetworksMenuItem, R.id.wefiFindWiFiMenuItem, R.id.wefiAccountsMenuItem,
                R.id.wefiFeedbackMenuItem, R.id.wefiTutorialMenuItem, R.id.wefiResetScoreboardMenuItem, R.id.wefiAboutMenuItem,
                R.id.wefiQuitMenuItem};
        // Each missing item fails with its resource name as the message.
        for (int id : offered)
            assertNotNull(home.getResources().getResourceEntryName(id), menu.findItem(id));
        // refresh belongs to the scan list's menu (isRefreshMenuNeeded), not to the home screen's
        assertNull(menu.findItem(R.id.wefiRefreshMenuItem));

        // Some items start their screen through the application and some through the activity, so
        // each result is read from the shadow that received it.
        home.onOptionsItemSelected(menu.findItem(R.id.wefiNetworksMenuItem));
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        home.onOptionsItemSelected(menu.findItem(R.id.wefiFindWiFiMenuItem));
        assertEquals(WeFiAvailableNetworksActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(menu.findItem(R.id.wefiAccountsMenuItem));
        assertEquals(AccountsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(menu.findItem(R.id.wefiTutorialMenuItem));
        assertEquals(WeFiTutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        home.onOptionsItemSelected(menu.findItem(R.id.wefiFeedbackMenuItem));
        // The log request may reach the binder from another thread, so the test polls for up to 10
        // s in steps of 20 ms. The list is copy-on-write so it can be read while another thread
        // adds to it.
        long end = System.currentTimeMillis() + 10000;
        while (!requests.contains("sendLogFile") && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(requests.toString(), requests.contains("sendLogFile"));

        // Resetting the score board first asks for confirmation in a message dialog.
        home.onOptionsItemSelected(menu.findItem(R.id.wefiResetScoreboardMenuItem));
        assertEquals(home.getString(R.string.gaugeResetScoreboardDialogMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        home.onOptionsItemSelected(menu.findItem(R.id.wefiAboutMenuItem));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.aboutMenuStr), shadowOf(about).getTitle().toString());
        // Quit shows a dialog that holds a radio group of quit options.
        home.onOptionsItemSelected(menu.findItem(R.id.wefiQuitMenuItem));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.quitRadioGroup));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenGetsTheLargeHome() {
        Intent homeIntent = homeChosenByMainActivity();
        // Under the xlarge qualifier the large-screen home is chosen, and its layout has the
        // network name view.
        assertEquals(HomeScreenForLargeScreenActivity.class.getName(), homeIntent.getComponent().getClassName());
        HomeScreenForLargeScreenActivity home = Robolectric.buildActivity(HomeScreenForLargeScreenActivity.class, homeIntent).setup().get();
        assertNotNull(home.findViewById(R.id.networkNameTextView));
    }
}
