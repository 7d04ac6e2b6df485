/*
 * Starts the engine in monitor mode with a public open cafe and a secured home network in the
 * scan, and checks that it enables no network. A user connect to the home network then moves the
 * engine to foreign mode. After a further scan that adds another open network, the home network
 * must still be the last one enabled.
 */
package com.bratenor.engine;

import static com.bratenor.engine.EngineAutoConnectTest.CAFE;
import static com.bratenor.engine.EngineAutoConnectTest.publicPartition;
import static com.bratenor.engine.EngineAutoConnectTest.scanTaken;
import static com.bratenor.engine.EngineAutoConnectTest.spot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;

/** The modes that leave the choice to others: monitor (passive) and foreign (the user's own network). */
@RunWith(RobolectricTestRunner.class)
public class EngineMonitorForeignTest {

	@Test
	public void monitorAndForeignModesLeaveTheOpenNetworkAlone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		publicPartition(app);
		// The cafe is in the public partition written just before, so the open network would be a
		// candidate in a mode that chooses.
		shadowOf(wifi).setScanResults(Arrays.asList(spot("CafeOpen", CAFE, "[ESS]", -45),
				spot("HomeSecure", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -40)));
		// The carrier's provisioning has put the engine in monitor mode.
		app.getSharedPreferences("engine_prefs_file", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(WeFiOverridePrefsDefaults.engine_getMonitorModeKey(), true).commit();
		// The monitor preference is committed before startEngine, so the engine starts in MONITOR.
		Engine engine = EngineDevice.startEngine(app);
		final EngineContext ctx = Engine.EngineContext.getEngineContext();
		assertEquals(WeFiConnectionModeType.MONITOR, ctx.currConnMode().type());
		scanTaken(CAFE);
		// scanTaken waits until the core holds the cafe and both pools have drained, so a null
		// here means the mode has acted on the scan and enabled nothing.
		assertNull(shadowOf(wifi).getLastEnabledNetwork());

		// The user's own choice hands over to the foreign mode, which follows it and picks nothing itself.
		WeFiAPInfo home = new WeFiAPInfo();
		home.setSSID("HomeSecure");
		home.setBSSID(new byte[] { 0, 0x11, 0x22, 0x33, 0x44, 0x66 });
		home.setEncType(WeANDSFEncryptionType.WPA2_ENCRYPTED);
		engine.connect(home, "secret", true);
		EngineDevice.waitFor("foreign mode", () -> ctx.currConnMode().type() == WeFiConnectionModeType.FOREIGN);
		// The core pool is drained so the connect's work on it has finished before the last
		// enabled network is read.
		EngineAutoConnectTest.drain(PoolExecutor.ENGINE_CORE);
		// The home network's id is kept so it can be compared after the later scan.
		final int homeId = shadowOf(wifi).getLastEnabledNetwork().first;
		assertEquals("\"HomeSecure\"", shadowOf(wifi).getWifiConfiguration(homeId).SSID);
		shadowOf(wifi).setScanResults(Arrays.asList(spot("CafeOpen", CAFE, "[ESS]", -45),
				spot("HomeSecure", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -40),
				spot("Street", "00:11:22:33:44:77", "[ESS]", -50)));
		engine.refreshScan();
		// The wait is on Street because it is new. The cafe is already known from the first scan,
		// so waiting on it would return before this scan was taken.
		scanTaken("00:11:22:33:44:77");
		assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}
}
