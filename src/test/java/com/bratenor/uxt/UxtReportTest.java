/*
 * Runs the behaviour manager against a local stub backend and a test platform whose clock the test
 * moves itself, either by writing platform.mNow or by calling Advance. Both upload tests go
 * through connectedAndReportingTo, which sets a 30-minute UXT interval, points uploads at the stub
 * server and reports Wi-Fi on followed by a connection. Reports land in a per-test
 * TemporaryFolder. Uploads and deletions finish off the test thread, so those tests poll with
 * bounded sleeps. The last test drives a single WfUxtPixel directly.
 */
package com.bratenor.uxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.BehaveTestPlatform;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.TrafficWiFi;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.core.net.WfFileUpload;
import com.bratenor.cross.factories.net.NetFactory;
import com.bratenor.infra.log.Logger;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.backend.BackendServer;

/**
 * Once the UXT is enabled, a Wi-Fi connection and its traffic are measured; when the
 * reporting interval is over the report is saved to a UXT file, which is uploaded to the server
 * that the access answer named, and deleted once the server has it.
 */
public class UxtReportTest {

	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	@Test
	public void measurementsOfAnIntervalAreSavedAndUploaded() throws Exception {
		BackendServer server = BackendServer.Start();
		BehaveTestPlatform platform = new BehaveTestPlatform();
		BehaviorMgrItf mgr = connectedAndReportingTo(server, platform);
		// Only mNow moves here, not Advance. The assertion below checks that one minute of traffic
		// writes no UXT file before the interval ends.
		platform.mNow += 60000;
		mgr.Notify(new TrafficWiFi(platform.mNow, 250000, 30000));
		assertEquals(0, UxtFiles().length);

		// Advancing 31 minutes passes the 30-minute interval, so the report is saved and handed to
		// the upload provider.
		platform.Advance(31 * 60000);
		// The upload completes on another thread, so this loop waits at most 50 × 100 ms = 5 s
		// before asserting.
		for (int i = 0; i < 50 && server.Uploads().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, server.Uploads().size());
		String name = server.Uploads().keySet().iterator().next();
		assertTrue(name.startsWith(WfUxt.FILE_PREFIX) && name.endsWith(WfUxt.FILE_SUFFIX));
		assertTrue(server.Uploads().get(name).length > 0);
		// Deletion follows the server's acceptance of the file, so it is polled separately with
		// the same 5 s limit.
		for (int i = 0; i < 50 && UxtFiles().length > 0; i++)
			Thread.sleep(100);
		assertEquals("an uploaded file is deleted", 0, UxtFiles().length);
		server.Stop();
	}

	@Test
	public void aReportPausedAndResumedInItsIntervalIsKept() throws Exception {
		BackendServer server = BackendServer.Start();
		BehaveTestPlatform platform = new BehaveTestPlatform();
		// start is read before the manager is set up, and the expected file name embeds this
		// timestamp.
		long start = platform.mNow;
		BehaviorMgrItf mgr = connectedAndReportingTo(server, platform);
		WfUxtParamsItf params = mgr.GetUxtParamsObject();

		// One minute in, UXT is disabled locally; one minute later it is enabled again. Each
		// change is followed by the config-change callback, and both stay inside the first
		// interval.
		platform.Advance(60000);
		params.SetEnabledLocally(false);
		mgr.OnUxtConfigParamsChange_CALLSBACK();
		platform.Advance(60000);
		params.SetEnabledLocally(true);
		mgr.OnUxtConfigParamsChange_CALLSBACK();

		platform.Advance(31 * 60000);
		for (int i = 0; i < 50 && server.Uploads().isEmpty(); i++)
			Thread.sleep(100);
		// A single upload named from the interval's start shows that the pause neither opened a
		// second report nor dropped the first.
		assertEquals("the report from the interval's start",
				Collections.singleton(WfUxt.FILE_PREFIX + start + WfUxt.FILE_SUFFIX), server.Uploads().keySet());
		server.Stop();
	}

	/**
	 * A behaviour manager whose UXT reports go to the server every 30 minutes, with a location and
	 * Wi-Fi connected to a cafe from now on.
	 */
	private BehaviorMgrItf connectedAndReportingTo(BackendServer server, BehaveTestPlatform platform) throws Exception {
		// The platform's logger writes to the Android log, which a plain JVM doesn't have.
		Logger.setMinLogLevel(Integer.MAX_VALUE);
		// The net factory global is set before the manager and the WfFileUpload provider are
		// created.
		WfNetGlobals.SetFactory(new NetFactory());
		BehaviorMgrItf mgr = platform.CreateMgr(mDir.getRoot().getPath());
		mgr.SetFileUploadProvider(WfFileUpload.Create());
		WfUxtParamsItf params = mgr.GetUxtParamsObject();
		// Sets the 30-minute interval named in the javadoc; the upload tests advance 31 minutes to
		// pass it.
		params.SetInterval(30);
		params.SetHost(server.Host());
		params.SetPort(server.Port());
		params.SetPath("/uxt/");
		// The callback lets the manager take up the interval and server settings written just
		// above.
		mgr.OnUxtConfigParamsChange_CALLSBACK();
		platform.mLocation.SetLocation(32.08, 34.78, 20, TLocationSource.LSC_GPS);

		// Wi-Fi is reported on at the current time, and then a WPA2 network without a profile
		// connects at the same timestamp, with zero traffic on both counters.
		mgr.Notify(new WeFiStart(platform.mNow, TWiFiState.EWiFiOn, new Traffic(0, 0), 0, null, null,
				TConnMode.WCM_AUTOMATIC, false, false, new Traffic(), new Traffic(), TProfileStatus.PFS_NO_PROFILE));
		mgr.Notify(new WiFiNetworkConnected(platform.mNow, NaiveAccessPoint.Create(Bssid.FromString("00:11:22:33:44:55"), 777,
				Ssid.FromString("Cafe"), TEncMode.ENC_WPA2, -60, TProfileStatus.PFS_NO_PROFILE), new Traffic(0, 0), new Traffic(0, 0)));
		return mgr;
	}

	@Test
	public void aRepeatedScreenStateAddsNoTime() throws Exception {
		BehaveTestPlatform platform = new BehaveTestPlatform();
		// The pixel is fed only screen-on states: entry with the screen on and unlocked, another
		// screen-on report one minute later, then exit.
		WfUxtPixel pixel = WfUxtPixel.Create(0, 0);
		pixel.OnAccuracyMeters(20);
		pixel.OnEntry(TScreenState.SST_SCREEN_ON, TScreenLock.SLK_SCREEN_UNLOCKED);
		platform.mNow += 60000;
		pixel.OnScreenState(TScreenState.SST_SCREEN_ON);
		pixel.OnExit();
		// Sizing the buffer with SerializationSize lets the non-dynamic data fit starting at
		// offset 0.
		byte[] buf = new byte[WfUxtPixel.SerializationSize()];
		pixel.SerializeNonDynamicData(buf, 0, buf.length);
		// the screen-off seconds are the pixel's twelfth int32
		assertEquals("screen-off seconds", 0, ByteBuffer.wrap(buf, 44, 4).getInt());
	}

	private File[] UxtFiles() {
		// Only names with the UXT prefix and suffix are counted, so other files the manager keeps
		// in the folder do not change the counts.
		return mDir.getRoot().listFiles((dir, name) -> name.startsWith(WfUxt.FILE_PREFIX) && name.endsWith(WfUxt.FILE_SUFFIX));
	}
}
