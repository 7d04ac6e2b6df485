/*
 * Tests the engine's traffic history and a live Wi-Fi session. The first test builds a two-sample
 * TrafficData by hand. The second starts the engine on a Wi-Fi connection set up by
 * EngineDevice.wifiConnected, with loopback as its interface, and sends bytes over loopback. It
 * then waits for a sample that counts them, runs a latency check, turns Wi-Fi off and reads the
 * ended session from getMeasurementsAsJson.
 */
package com.bratenor.engine.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.EngineDevice;
import com.bratenor.engine.TrafficData;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.logic.VerifyUnit;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's measurements of a Wi-Fi connection: the traffic counters that TrafficCounter reads
 * through wefiJni (the engine's setting names the connection's interface: here this machine's
 * loopback interface), the latency check, and the session that the statistics hand to the behavior
 * manager, as getMeasurementsAsJson returns it once the connection ends.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineMeasurementsTest {

	/**
	 * The number of bytes sent in the live test; the session's rx must reach at least this.
	 */
	private static final int SENT = 100000;

	private static long loopbackRx() throws Exception {
		// Reads the Linux kernel's received-byte counter for the lo interface, which is the
		// counter the engine samples for Wi-Fi in this test.
		return Long.parseLong(new String(Files.readAllBytes(Paths.get("/sys/class/net/lo/statistics/rx_bytes"))).trim());
	}

	/** The engine's latest Wi-Fi traffic sample, or -1 (read while the engine adds samples). */
	private static long lastRx(EngineContext ctx) {
		try {
			TrafficMeasurement last = ctx.engineState().getTrafficData(WeFiDataConnectionType.WIFI).getLastMeasurement();
			// A null last sample also gives -1, so waitFor keeps polling.
			return last == null ? -1 : last.getRxBytes();
		} catch (IndexOutOfBoundsException e) {
			return -1;
		}
	}

	private static void sendOverLoopback(int bytes) throws Exception {
		// Port 0 lets the system pick a free port, and the backlog is 1 because only one
		// connection is made.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket out = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket in = server.accept()) {
			OutputStream os = out.getOutputStream();
			os.write(new byte[bytes]);
			os.flush();
			InputStream is = in.getInputStream();
			byte[] buf = new byte[8192];
			// Each read returns at most 8192 bytes here, so the loop reads until all 100000 bytes
			// have arrived before the sockets close.
			for (int got = 0; got < bytes;)
				got += is.read(buf);
		}
	}

	/** 1,024,000 bytes received over 80 s are 100 Kbit/s, under a threshold of 200 Kbit/s. */
	@Test
	public void receiveRateOfTwoSamplesIsTakenOverTheirTimeSpan() {
		TrafficData history = new TrafficData();
		TrafficMeasurement first = new TrafficMeasurement();
		first.setMeasureTimeMillis(1000);
		history.add(first);
		TrafficMeasurement last = new TrafficMeasurement();
		// The span is 81000 - 1000 = 80000 ms, which is the 80 s of the rate above.
		last.setMeasureTimeMillis(81000);
		last.setRxBytes(1024000);
		history.add(last);
		assertTrue(history.RxThresholdAllowsSwitching(200, 60000, 0));
	}

	@Test
	public void wifiTrafficAndLatencyAreMeasuredAndTheEndedSessionIsReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		EngineDevice.wifiConnected(app, "Cafe", "00:11:22:33:44:55");
		SingleWeFiApp.init(app, new SingleServiceContext());
		// The interface name is stored before startEngine, so the engine's samples read loopback.
		EnginePrefs.getInstance().setNetworkInterfaceName(WeFiDataConnectionType.WIFI, "lo");
		final Engine engine = EngineDevice.startEngine(app);
		final EngineContext ctx = Engine.EngineContext.getEngineContext();

		final long rxBeforeSending = loopbackRx();
		sendOverLoopback(SENT);
		// TCP headers add to the counted bytes, so the check asks for at least the bytes sent
		// rather than exactly them.
		EngineDevice.waitFor("a traffic sample after the sending", () -> lastRx(ctx) >= rxBeforeSending + SENT);
		// The sample was taken from the counter before this read, so it cannot exceed it.
		assertTrue(lastRx(ctx) <= loopbackRx());

		// cdn-test.example doesn't resolve here: the check reports no internet
		ctx.immediateLatencyCheck(WeFiDataConnectionType.WIFI);
		EngineDevice.waitFor("the latency result", () -> ctx.engineState().latency() == VerifyUnit.NO_INTERNET);

		wifi.setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
				.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		final String[] json = new String[1];
		// The array lets the lambda keep the last JSON it fetched; the session list appears only
		// after Wi-Fi off has ended the session.
		EngineDevice.waitFor("the ended session", () -> (json[0] = engine.getMeasurementsAsJson()) != null
				&& json[0].contains("wifiSessions"));
		JSONObject session = new JSONObject(json[0]).getJSONArray("wifiSessions").getJSONObject(0);
		// The BSSID is stored as the six bytes of 00:11:22:33:44:55 written in decimal; for
		// example, hex 11 is 17.
		assertEquals("[0,17,34,51,68,85]", session.getJSONArray("bssid").toString());
		assertTrue(session.getLong("rx") >= SENT);
	}
}
