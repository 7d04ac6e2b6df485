package com.bratenor.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratenor.engine.logic.EngineService;

@RunWith(RobolectricTestRunner.class)
public class EngineCommandsTest {

	@Test
	public void wifiOffAndOnByCommandThenQuitStopsTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		Engine engine = EngineDevice.startEngine(app);

		engine.setWiFi(false);
		EngineDevice.waitFor("Wi-Fi off", () -> !wifi.isWifiEnabled());
		engine.setWiFi(true);
		EngineDevice.waitFor("Wi-Fi on", () -> wifi.isWifiEnabled());

		engine.quitWeFi();
		final Intent[] stopped = new Intent[1];
		EngineDevice.waitFor("service stop", () -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null
				&& EngineService.class.getName().equals(stopped[0].getComponent().getClassName()));
		assertEquals(app.getPackageName(), stopped[0].getComponent().getPackageName());
	}
}
