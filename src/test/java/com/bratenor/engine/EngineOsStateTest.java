/*
 * Checks that three system broadcasts (airplane mode, screen off and Wi-Fi state changed) each
 * update the OSState of a started engine. For each one, the test first changes the system value,
 * then sends the broadcast, then lets waitFor poll the OSState until it agrees.
 */
package com.bratenor.engine;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.wifi.WiFiState;

@RunWith(RobolectricTestRunner.class)
public class EngineOsStateTest {

	@Test
	public void osBroadcastsKeepTheEnginesOsStateCurrent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts on, so the later disabled broadcast is a real change from the state the
		// engine read when it started.
		wifi.setWifiEnabled(true);
		EngineDevice.startEngine(app);
		final OSState os = Engine.EngineContext.getEngineContext().osState();

		// The setting is written before the broadcast, so a receiver that reads either source sees
		// airplane mode on.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
		EngineDevice.waitFor("airplane mode", () -> os.airplaneMode());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		EngineDevice.waitFor("screen off", () -> !os.screenIsOn());

		wifi.setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
				.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		EngineDevice.waitFor("Wi-Fi disabled", () -> os.wifiState() == WiFiState.DISABLED);
	}
}
