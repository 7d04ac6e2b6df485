package com.bratenor.engine;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratenor.cache.pub.WfPublicCacheBssidRecord;
import com.bratenor.cache.pub.WfPublicCacheFileCreator;
import com.bratenor.core.CoreFactory;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCategory;

/** Scans reach the connection switcher, and the auto mode connects where the core chooses. */
@RunWith(RobolectricTestRunner.class)
public class EngineAutoConnectTest {

	static final String CAFE = "00:11:22:33:44:55";

	static ScanResult spot(String ssid, String bssid, String caps, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = caps;
		r.level = level;
		r.frequency = 2437;
		return r;
	}

	/**
	 * The community cache's public partition, where the server talk keeps the partitions it
	 * downloads: the cafe is a public spot.
	 */
	static void publicPartition(Application app) throws Exception {
		WfPublicCacheFileCreator creator = WfPublicCacheFileCreator.GetInstance(7);
		creator.Add(WfPublicCacheBssidRecord.GetInstance(Bssid.FromString(CAFE).Value(), 0, true,
				TCategory.CTG_CAFE.FromEnumToInt(), false, TCaptiveLoginType.CLT_UNKNOWN, TCaptivePayType.PYT_FREE));
		File pids = new File(WeFiUtil.getInternalCrossPlatformStorageLocation(app), "pids");
		pids.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(pids, "PE_7.bin"));
		creator.Dump(out);
		out.close();
	}

	/** Waits until the pool has run everything queued on it so far. */
	static void drain(PoolExecutor pool) throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		new WeFiRunnable(pool, "test drain") {
			@Override
			public void onRun() {
				done.set(true);
			}
		}.submitOnThreadPool();
		EngineDevice.waitFor(pool + " drained", done::get);
	}

	/** Waits until the engine has taken a scan that holds the network, and its mode has acted on it. */
	static void scanTaken(String bssid) throws Exception {
		EngineDevice.waitFor("scan in the core", () -> CoreFactory.GetApMgr().GetAccessPointByBssid(Bssid.FromString(bssid)) != null);
		drain(PoolExecutor.CROSS);
		drain(PoolExecutor.ENGINE_CORE);
	}

	@Test
	public void scanWithAnOpenNetworkLeadsTheAutoModeToConnectToIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		publicPartition(app);
		shadowOf(wifi).setScanResults(Arrays.asList(
				spot("CafeOpen", CAFE, "[ESS]", -45),
				spot("HomeSecure", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -40)));
		// The engine's first scan is the one that the device holds when it starts.
		EngineDevice.startEngine(app);

		// WiFiCmdsImpl.connect adds the open network's profile and enables it alone.
		EngineDevice.waitFor("connect to the open network", () -> {
			android.util.Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
			if (last == null || !last.second)
				return false;
			WifiConfiguration c = shadowOf(wifi).getWifiConfiguration(last.first);
			return c != null && "\"CafeOpen\"".equals(c.SSID);
		});
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			assertFalse("\"HomeSecure\"".equals(c.SSID));
	}
}
