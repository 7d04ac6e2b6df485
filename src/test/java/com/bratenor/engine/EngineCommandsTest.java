/*
 * Starts the engine on a Robolectric device that holds three saved profiles, then drives the
 * Engine commands in order. The commands are: forget one open network, remove the open profiles,
 * switch auto mode off and on, refresh a scan, switch Wi-Fi off and on, and quit. After each one,
 * EngineDevice.waitFor polls until the effect shows up. It checks the shadow WifiManager's
 * profiles or state, the engine context's connection mode, the core's access points or the
 * stopped-service queue.
 */
package com.bratenor.engine;

import static com.bratenor.engine.EngineAutoConnectTest.spot;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratenor.core.CoreFactory;
import com.bratenor.engine.logic.EngineService;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.types.Bssid;

/** The user's commands as Engine offers them, each with its result on the device. */
@RunWith(RobolectricTestRunner.class)
public class EngineCommandsTest {

	/**
	 * The SSID and key are wrapped in quotes as WifiConfiguration expects. A null psk gives an
	 * open profile with KeyMgmt.NONE; otherwise the profile gets WPA_PSK and the quoted key.
	 */
	private static void profile(WifiManager wifi, String ssid, String psk) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		if (psk == null) {
			c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			c.preSharedKey = "\"" + psk + "\"";
		}
		wifi.addNetwork(c);
	}

	/**
	 * A TreeSet sorts and de-duplicates the quoted SSIDs, so the checks compare one fixed string
	 * whatever order the profiles come back in, e.g. ["Garden", "Office"].
	 */
	private static String profiles(WifiManager wifi) {
		TreeSet<String> names = new TreeSet<String>();
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			names.add(c.SSID);
		return names.toString();
	}

	@Test
	public void commandsReachTheDeviceAndQuitStopsTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// The user's own profiles, of networks out of reach.
		profile(wifi, "Office", "secret");
		profile(wifi, "Lobby", null);
		profile(wifi, "Garden", null);
		Engine engine = EngineDevice.startEngine(app);
		final EngineContext ctx = Engine.EngineContext.getEngineContext();

		WeFiAPInfo lobby = new WeFiAPInfo();
		lobby.setSSID("Lobby");
		lobby.setBSSID(new byte[] { 0, 0x11, 0x22, 0x33, 0x44, 0x10 });
		lobby.setEncType(WeANDSFEncryptionType.NOT_ENCRYPTED);
		// Only Lobby should go. Garden is also open but stays until REMOVE_OPEN, which then leaves
		// the secured Office alone.
		engine.forgetAP(lobby);
		EngineDevice.waitFor("Lobby forgotten", () -> "[\"Garden\", \"Office\"]".equals(profiles(wifi)));
		engine.removeProfiles(RemoveProfilesType.REMOVE_OPEN);
		EngineDevice.waitFor("open profiles removed", () -> "[\"Office\"]".equals(profiles(wifi)));

		engine.setAutoMode(false);
		// Auto mode off is expected to become AUTO_ON_SCRN_OFF, and back on AUTO_ON_SCRN_ON.
		EngineDevice.waitFor("manual mode", () -> ctx.currConnMode().type() == WeFiConnectionModeType.AUTO_ON_SCRN_OFF);
		engine.setAutoMode(true);
		EngineDevice.waitFor("auto mode", () -> ctx.currConnMode().type() == WeFiConnectionModeType.AUTO_ON_SCRN_ON);

		// The shadow's scan results are replaced before refreshScan, so the refreshed scan is the
		// one that holds Street.
		shadowOf(wifi).setScanResults(Arrays.asList(spot("Street", "00:11:22:33:44:77", "[ESS]", -50)));
		engine.refreshScan();
		EngineDevice.waitFor("scan in the core", () -> CoreFactory.GetApMgr().GetAccessPointByBssid(Bssid.FromString("00:11:22:33:44:77")) != null);

		engine.setWiFi(false);
		EngineDevice.waitFor("Wi-Fi off", () -> wifi.getWifiState() == WifiManager.WIFI_STATE_DISABLED);
		engine.setWiFi(true);
		EngineDevice.waitFor("Wi-Fi on", () -> wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED);

		engine.quitWeFi();
		final Intent[] stopped = new Intent[1];
		// getNextStoppedService consumes one entry per call, so each poll checks the next stopped
		// service until EngineService's shows up. The array keeps it for the package check below.
		EngineDevice.waitFor("service stop", () -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null
				&& EngineService.class.getName().equals(stopped[0].getComponent().getClassName()));
		assertEquals(app.getPackageName(), stopped[0].getComponent().getPackageName());
	}
}
