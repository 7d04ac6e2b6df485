package com.bratenor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.UpgradeManager;
import com.bratenor.infra.SingleWeFiApp;

import java.net.InetAddress;
import java.util.concurrent.Callable;

/**
 * The device state that the engine reads at start, set on Robolectric's shadows, and a wait for
 * the engine's own threads.
 */
public final class EngineDevice {

	private EngineDevice() {
	}

	/** The sticky battery broadcast that every device holds. */
	public static void battery(Application app, int levelPercent, boolean pluggedAc) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, levelPercent);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, pluggedAc ? BatteryManager.BATTERY_PLUGGED_AC : 0);
		battery.putExtra(BatteryManager.EXTRA_STATUS, pluggedAc ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
		battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		battery.putExtra(BatteryManager.EXTRA_PRESENT, true);
		app.sendStickyBroadcast(battery);
	}

	/**
	 * Android connected to the given spot with the address 192.168.1.2: the Wi-Fi connection info
	 * and the connectivity service's active network. Returns that network's info.
	 */
	public static NetworkInfo wifiConnected(Application app, String ssid, String bssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 2}));
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setNetworkId(1);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		shadowOf(cm).setActiveNetworkInfo(connected);
		return connected;
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the engine as the app does once the user has accepted the licence agreement:
	 * startEngineService, then the service as Android runs it. Returns when the engine is up.
	 */
	public static Engine startEngine(Application app) throws Exception {
		SingleWeFiApp.init(app, new SingleServiceContext());
		UpgradeManager.getInstance().acceptEula();
		battery(app, 80, false);
		SingleWeFiApp.startEngineService(true, app);
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(EngineService.class, start).create().startCommand(0, 1);
		waitFor("engine init", () -> SingleServiceContext.getInstance().engineEvntsLstnr().isInitialized());
		return (Engine) SingleWeFiApp.getInstance().cmds();
	}
}
