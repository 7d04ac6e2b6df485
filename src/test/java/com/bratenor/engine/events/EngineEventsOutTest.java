/*
 * Binds two SDK clients to one EngineProcess, then checks that a single Wi-Fi disabled broadcast
 * reaches both. One client is the GUI's test client, taken by reflection; the other is a plain
 * low-level client whose observer is a proxy. Each client goes through the same order: wait for
 * its key check to end in INVALID_KEY, register it with the engine directly, then wait for its
 * init to succeed.
 */
package com.bratenor.engine.events;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.engine.EngineDevice;
import com.bratenor.sdk.client.IWeFiLowLevelObserver;
import com.bratenor.sdk.client.WeFiLowLevelClient;
import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.ui.base.EngineProcess;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.main.homescreen.HomeScreenActivity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * An engine event goes out to every SDK client: the system turns Wi-Fi off, and both another
 * app's client and the screens' client, bound to the engine in its own process, get the new state.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineEventsOutTest {

	@Test
	public void wifiTurnedOffReachesAnotherAppsClientAndTheScreens() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		EngineProcess engine = new EngineProcess(app);

		Robolectric.buildActivity(HomeScreenActivity.class).setup();
		// The GUI app keeps its test client in a private field, which is read here so the engine
		// can register it.
		final WeFiTestLevelClient screens = ReflectionHelpers.getField(GuiSingleWefiApp.getInstance(), "m_testClnt");
		// behind the key check, which refuses the placeholder and made-up keys
		EngineDevice.waitFor("the screens' key check", () -> WeANDSFResults.INVALID_KEY.equals(screens.getInitState()));
		engine.register(screens);
		EngineDevice.waitFor("the screens' init reply", () -> GuiSingleWefiApp.getInstance().isInitialized());

		// A copy-on-write list lets the observer add states while waitFor reads the list.
		final List<WeFiBasicState> heard = new CopyOnWriteArrayList<WeFiBasicState>();
		final WeFiLowLevelClient other = new WeFiLowLevelClient();
		// The dynamic proxy implements the observer interface at run time: it records only
		// onWiFiStateChanged and returns null from every call.
		other.init(app, "made-up", (IWeFiLowLevelObserver) Proxy.newProxyInstance(IWeFiLowLevelObserver.class.getClassLoader(),
				new Class<?>[] {IWeFiLowLevelObserver.class}, (proxy, method, args) -> {
					if (method.getName().equals("onWiFiStateChanged"))
						heard.add((WeFiBasicState) args[0]);
					return null;
				}));
		EngineDevice.waitFor("the client's key check", () -> WeANDSFResults.INVALID_KEY.equals(other.getInitState()));
		engine.register(other);
		EngineDevice.waitFor("the client's init reply", () -> WeANDSFResults.OK.equals(other.getInitState()));

		// The screens must first show Wi-Fi on; otherwise the final check would pass without any
		// event.
		assertTrue(GuiSingleWefiApp.getInstance().getGuiEventsHandler().getWefiState().isWiFiOn());
		// States heard during init are dropped, so only those after the broadcast count.
		heard.clear();
		wifi.setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
				.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// Only the last state heard is checked, since more than one may arrive before Wi-Fi off.
		EngineDevice.waitFor("the other app's client", () -> !heard.isEmpty() && !heard.get(heard.size() - 1).isWiFiOn());
		EngineDevice.waitFor("the screens", () -> !GuiSingleWefiApp.getInstance().getGuiEventsHandler().getWefiState().isWiFiOn());
	}
}
