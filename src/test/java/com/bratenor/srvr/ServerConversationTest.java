package com.bratenor.srvr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.BehaveFactory;
import com.bratenor.behave.BehaveTestPlatform;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.SimpleEvent;
import com.bratenor.behave.notif.TSimpleEventType;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.CoreTestEnv;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.impl.WfVolatileParams;
import com.bratenor.core.net.WfBandwidthProbeItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.core.net.trfc.WfTrafficReduction;
import com.bratenor.core.type.TInitMode;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.core.ver.WfVersionUpdater;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.net.util.WfBandwidthFinder;
import com.bratenor.net.util.WfBandwidthFinderObserverItf;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerItf;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCell;
import com.bratenor.types.WfVersion;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.uxt.WfUxt;
import com.bratenor.xcpt.WfException;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.backend.BackendServer;

/**
 * The server talker runs its conversations with the backend stand-in through the project's own
 * handlers, with the core built as the engine builds it.
 */
public class ServerConversationTest {

	private BackendServer mServer;
	private CoreTestEnv mEnv;
	private static final byte[] PARTITION = { 1, 2, 3 };
	private static final byte[] UPDATE = "package".getBytes();
	private final LinkedBlockingQueue<Object> mEvents = new LinkedBlockingQueue<Object>();
	private final LinkedBlockingQueue<String> mVersionEvents = new LinkedBlockingQueue<String>();
	private BehaviorMgrItf mBehavior;
	private final Scanner mScanner = new Scanner();
	private volatile TConnType mConnType = TConnType.CNT_CELL;
	private final WfCell mCell = WfCell.Create("internet", "sub", "Carrier", TCellNetworkType.CNT_HOME_NETWORK, -80, true, true,
			TCellTech.CTC_GSM, TCellSubTech.CST_EDGE, 42501, 100, 2000, 0, 0, 0);

	@Before
	public void setUp() throws Exception {
		mServer = BackendServer.Start();
		mServer.AddPartition("PROV_1", 100, PARTITION);
		// The server setting of the config points the talker at the stand-in.
		mEnv = new CoreTestEnv(null, mServer.Port());
		// The version updater and traffic reduction are made once per process; a test starts them anew.
		ClearSingleton(WfVersionUpdater.class, "mTheUpdater");
		ClearSingleton(WfVolatileParams.class, "mSingleton");
		ClearSingleton(WfTrafficReduction.class, "mTheInstance");
		String root = mEnv.mRoot.getPath() + "/";
		// The config reports the server values it filled in a moment later; the talker is made
		// after that, as in the engine, or the report would make it drop its first talk.
		CountDownLatch configReported = new CountDownLatch(1);
		CoreFactory.GetConfig().AddObserver("/wefi/general/default_server", new WfConfigObserverItf() {
			@Override public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) { configReported.countDown(); }
			@Override public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf newValue) { configReported.countDown(); }
			@Override public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) { }
		});
		configReported.await(1, TimeUnit.SECONDS);
		mBehavior = BehaveFactory.Create(root);
		CoreFactory.Create(root, WfVersion.Create(1, 0, 0, 0), new BehaveTestPlatform.Device(), new BehaveTestPlatform.Packages(),
				new ApObserver(), new Observer(), new DataSupplier(), mScanner, new DetectionNotifier(), mBehavior, null,
				new BehaveTestPlatform.SystemRequests(), TInitMode.INM_REGULAR, TDeviceOperationMode.DOM_NORMAL_MODE,
				TPowerSupply.PWS_DEVICE_BATTERY, TScreenState.SST_SCREEN_ON, TScreenLock.SLK_SCREEN_UNLOCKED,
				TWiFiCardState.WCD_SWITCHED_OFF, TCellCardState.CCS_SWITCHED_ON, TConnMode.WCM_AUTOMATIC,
				TBatteryChargingState.BCH_NOT_CHARGING, 80);
		mBehavior.Notify(new WeFiStart(Now(), TWiFiState.EWiFiOff, new Traffic(), 0, null, null, TConnMode.WCM_AUTOMATIC,
				true, false, new Traffic(), new Traffic(), TProfileStatus.PFS_UNKNOWN));
		// As the engine reports the cell connection; the connection change starts a talk.
		CoreFactory.GetCellMgr().SetCellConnected(mCell, new Traffic());
	}

	@After
	public void tearDown() {
		CoreFactory.Destroy();
		mServer.Stop();
	}

	/**
	 * The cell connection starts a talk that registers, opens a session and sends
	 * topology; the partition list of the answer reaches the community cache, which downloads the
	 * partition file from the server.
	 */
	@Test
	public void firstTalkRegistersAndTopologyPartitionsAreDownloaded() throws Exception {
		assertEquals(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED, AwaitProgressEnd());
		assertEquals(1, mServer.Registrations().size());
		assertEquals((long) mServer.Registrations().values().iterator().next(), CoreFactory.GetVolatileParams().GetCnc());
		List<String> log = mServer.Log();
		assertTrue(log.toString(), log.get(0).startsWith("ReqAccessV10") && log.get(1).startsWith("ReqRegisterV10")
				&& log.get(2).startsWith("ReqConnectV10") && log.contains("ReqTopologyV10 -> error 0"));
		for (int i = 0; i < 50 && !mServer.Log().contains("GET /cache/PROV_1 -> 200"); i++)
			Thread.sleep(100);
		assertTrue(mServer.Log().toString(), mServer.Log().contains("GET /cache/PROV_1 -> 200"));
	}

	/**
	 * The access points seen in a scan go to the server in the topology request, and its
	 * answer (name, address, location) reaches them in the access point manager.
	 */
	@Test
	public void topologyAnswerReachesTheScannedAccessPoints() throws Exception {
		AwaitProgressEnd();
		Bssid bssid = Bssid.FromString("00:11:22:33:44:55");
		mServer.AddAccessPoint("00:11:22:33:44:55", 777, "Cafe", "1 Main St", "Town", 32.08, 34.78);
		Scan(bssid);

		assertEquals(TForceTalkResult.FTR_OK, ForceTalk());
		assertEquals(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED, AwaitProgressEnd());
		AccessPointItf ap = AccessPoint(bssid);
		assertEquals("Cafe", ap.GetPublic().GetName());
		assertEquals("1 Main St", ap.GetAddress().GetStreet());
	}

	/**
	 * When the device moves to Wi-Fi, the talk's connect request names the access point,
	 * and the connect answer (its CNR, name, address) reaches it in the access point manager.
	 */
	@Test
	public void connectAnswerOnWiFiReachesTheConnectedAccessPoint() throws Exception {
		AwaitProgressEnd();
		Bssid bssid = Bssid.FromString("00:11:22:33:44:66");
		mServer.AddAccessPoint("00:11:22:33:44:66", 888, "Library", "2 Book Rd", "Town", 32.07, 34.79);
		BeaconItf beacon = Scan(bssid);
		CoreFactory.GetCellMgr().SetCellDisconnected();
		mConnType = TConnType.CNT_WIFI;
		CoreFactory.GetApMgr().SetDhcpResult(beacon, true, new Traffic(), new Traffic());

		assertEquals(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED, AwaitProgressEnd());
		AccessPointItf ap = AccessPoint(bssid);
		assertEquals(888, ap.GetCnr());
		assertEquals("2 Book Rd", ap.GetAddress().GetStreet());
	}

	/**
	 * A session that has expired by the time the behavior report goes out is refused: the talker
	 * reports the expiry and stops, and the report is kept. The next talk opens a new session and
	 * delivers it, and the behavior manager clears it.
	 */
	@Test
	public void expiredSessionIsRefusedAndReportIsDeliveredByTheNextTalk() throws Exception {
		AwaitProgressEnd();
		mServer.SetSessionTtlMillis(0);
		mBehavior.Notify(new SimpleEvent(Now(), TSimpleEventType.SET_ENTER_AIRPLANE_MODE));
		int reports = mServer.Reports().size();

		assertEquals(TForceTalkResult.FTR_OK, ForceTalk());
		assertEquals(TServerTalkerProgress.STP_SESSION_EXPIRED, AwaitProgressEnd());
		assertEquals(reports, mServer.Reports().size());
		assertTrue(mBehavior.HasReport());

		mServer.SetSessionTtlMillis(60000);
		assertEquals(TForceTalkResult.FTR_OK, ForceTalk());
		assertEquals(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED, AwaitProgressEnd());
		assertEquals(reports + 1, mServer.Reports().size());
		assertFalse(mBehavior.HasReport());
	}

	/**
	 * Version update: the connect answer announces a newer version, which the updater
	 * downloads from the server and offers. When the server later offers another version, the
	 * downloaded one is reported no longer available, removed, and the other one downloaded.
	 */
	@Test
	public void newerVersionIsDownloadedAndReplacedWhenTheServerOffersAnother() throws Exception {
		AwaitProgressEnd();
		long version = CoreFactory.GetWeFiVer() + 1;
		mServer.SetUpdate(version, TUpdateImportance.UPI_NON_CRITICAL.FromEnumToInt(), "update.apk", UPDATE);
		assertEquals(TForceTalkResult.FTR_OK, ForceTalk());
		List<String> events = AwaitVersionEvents("start", "size " + UPDATE.length, "completed true",
				"available update.apk " + version + " " + UPDATE.length);
		assertFalse(events.toString(), events.contains("gone"));
		File first = new File(mEnv.mRoot, "update.apk");
		assertArrayEquals(UPDATE, Files.readAllBytes(first.toPath()));
		AwaitProgressEnd();

		byte[] next = "next package".getBytes();
		mServer.SetUpdate(version + 1, TUpdateImportance.UPI_NON_CRITICAL.FromEnumToInt(), "update2.apk", next);
		assertEquals(TForceTalkResult.FTR_OK, ForceTalk());
		AwaitVersionEvents("gone", "start", "completed true", "available update2.apk " + (version + 1) + " " + next.length);
		assertFalse(first.exists());
		assertArrayEquals(next, Files.readAllBytes(new File(mEnv.mRoot, "update2.apk").toPath()));
	}

	/**
	 * A newer version in the store is offered with no file. The server announcing it again
	 * changes nothing, and the updater made at the next engine start offers it again.
	 */
	@Test
	public void storeVersionIsOfferedOnceAndAgainAtTheNextStart() throws Exception {
		AwaitProgressEnd();
		long version = CoreFactory.GetWeFiVer() + 1;
		mServer.SetUpdate(version, TUpdateImportance.UPI_MARKET.FromEnumToInt(), "update.apk", UPDATE);
		assertEquals(TForceTalkResult.FTR_OK, ForceTalk());
		AwaitVersionEvents("available null " + version + " 0");
		AwaitProgressEnd();
		assertEquals(TForceTalkResult.FTR_OK, ForceTalk());
		assertEquals(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED, AwaitProgressEnd());
		assertTrue(mVersionEvents.toString(), mVersionEvents.isEmpty());

		ClearSingleton(WfVersionUpdater.class, "mTheUpdater");
		WfVersionUpdater.Create(new Observer(), new DataSupplier());
		AwaitVersionEvents("available null " + version + " 0");
	}

	/**
	 * Traffic reduction: the connect answer limits the talks on cell to two a day. Once
	 * two talks have ended, Wi-Fi newly in the scan, which is a reason to talk on cell, starts
	 * none: a talk that starts reports its first packet before StartTalking returns.
	 */
	@Test
	public void cellTalksStopAtTheServersDailyLimit() throws Exception {
		AwaitProgressEnd();
		mServer.SetTrafficLimits(2, 20, 10, 200, 20, 10, 360, 360);
		LinkedBlockingQueue<Integer> limit = new LinkedBlockingQueue<Integer>();
		// Registered after traffic reduction's observer, so it hears the value after it.
		CoreFactory.GetConfig().AddObserver("/wefi/runtime/traffic_reduction/limits/packet_limit_cell", new WfConfigObserverItf() {
			@Override public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) { WfConfig_OnValueCreated(fullPath, newValue); }
			@Override public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf newValue) {
				try { limit.add(newValue.GetInt32()); } catch (WfException e) { limit.add(-1); }
			}
			@Override public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) { }
		});
		assertEquals(TForceTalkResult.FTR_OK, ForceTalk());
		assertEquals(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED, AwaitProgressEnd());
		assertEquals(Integer.valueOf(2), limit.poll(5, TimeUnit.SECONDS));
		// The end of a talk is counted right after it is reported.
		for (int i = 0; i < 50 && CoreFactory.GetConfig().GetInt32("/wefi/runtime/traffic_reduction/counters", "packet_limit_cell", 0) < 2; i++)
			Thread.sleep(100);

		Scan(Bssid.FromString("00:11:22:33:44:77"));
		mEvents.clear();
		CoreFactory.GetServerTalker().StartTalking(null, "Wi-Fi around");
		assertTrue(mEvents.toString(), mEvents.isEmpty());
	}

	/**
	 * UXT: the access answer names the upload server and the connect answer the limits of the UXT
	 * files (size, age, upload over cell). Once the reporting interval (an hour) is over, the
	 * behavior manager saves its report to a UXT file, which goes to the server over cell.
	 */
	@Test
	public void uxtFileIsUploadedWithinTheServersLimits() throws Exception {
		assertEquals(TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED, AwaitProgressEnd());
		// As the engine's statistics report the cell connection to the behavior manager.
		mBehavior.Notify(new CellNetworkConnected(Now(), 0, 0, 0, 0));

		// An hour later, as the clock and the polling thread find it.
		TimeFactoryItf clock = TimeGlobals.GetFactory();
		TimeGlobals.SetFactory(new TimeFactoryItf() {
			@Override public long GmtTime() { return clock.GmtTime() + 3600000; }
			@Override public long LocalTime() { return clock.LocalTime() + 3600000; }
			@Override public long AddTimePollingThreadObserver(WfTimePollingThreadObserverItf observer) { return clock.AddTimePollingThreadObserver(observer); }
			@Override public WfTimerItf CreateTimer() throws WfException { return clock.CreateTimer(); }
			@Override public String TimeString(long time) { return clock.TimeString(time); }
		});
		((WfTimePollingThreadObserverItf) mBehavior).TimePollingThread_OnPolling(Now());
		for (int i = 0; i < 50 && mServer.Uploads().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, mServer.Uploads().size());
		assertTrue(mServer.Uploads().keySet().iterator().next().startsWith(WfUxt.FILE_PREFIX));
	}

	/** Collects the version events until all the expected ones have come, in any order. */
	private List<String> AwaitVersionEvents(String... expected) throws InterruptedException {
		List<String> events = new ArrayList<String>();
		while (!events.containsAll(Arrays.asList(expected))) {
			String ev = mVersionEvents.poll(10, TimeUnit.SECONDS);
			if (ev == null)
				throw new AssertionError("not all of " + Arrays.toString(expected) + " in " + events + "; server saw " + mServer.Log());
			events.add(ev);
		}
		return events;
	}

	/**
	 * A forced talk is refused while the community cache still takes in the partitions of the
	 * talk before; it is tried again until the cache is ready.
	 */
	private TForceTalkResult ForceTalk() throws InterruptedException {
		TForceTalkResult forced = CoreFactory.GetServerTalker().ForceTalking(null);
		for (int i = 0; i < 50 && forced == TForceTalkResult.FTR_ALREADY_IN_PROGRESS; i++) {
			Thread.sleep(100);
			forced = CoreFactory.GetServerTalker().ForceTalking(null);
		}
		return forced;
	}

	/**
	 * Bandwidth test: the connect answer names the server's bandwidth-test URL, and a bandwidth probe
	 * measures the cell connection by downloading from it.
	 */
	@Test
	public void bandwidthIsMeasuredFromTheServersTestUrl() throws Exception {
		AwaitProgressEnd();
		LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		WfBandwidthProbeItf probe = CoreFactory.CreateBandwidthProbe(new WfBandwidthProbeObserverItf() {
			@Override public void BandwidthProbe_OnConnecting(String url, TConnType connType, WfUnknownItf platformData) { }
			@Override public void BandwidthProbe_OnStartMeasuring(String resolvedUrl, TConnType connType, WfUnknownItf platformData) { }
			@Override public void BandwidthProbe_OnSuccess(long bitsPerSecond, TConnType connType, WfUnknownItf platformData) { result.add(bitsPerSecond); }
			@Override public void BandwidthProbe_OnFailure(TBandwidthFailure failure, TConnType connType, WfUnknownItf platformData) { result.add(failure); }
		});
		assertTrue(probe.Start(TConnType.CNT_CELL, null));
		Object measured = result.poll(10, TimeUnit.SECONDS);
		assertTrue(String.valueOf(measured), measured instanceof Long && (Long) measured > 0);
	}

	/**
	 * A download server that sends part of the file and then stops sending while it keeps the
	 * connection open: the test ends at its duration and measures what came.
	 */
	@Test
	public void bandwidthOfADownloadThatStallsIsMeasuredAtTheDurationsEnd() throws Exception {
		LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		WfBandwidthFinder finder = WfBandwidthFinder.Create(new WfBandwidthFinderObserverItf() {
			@Override public void BandwidthFinder_OnConnecting(String url, TConnType connType, WfUnknownItf platformData, WfUnknownItf callerContext) { }
			@Override public void BandwidthFinder_OnStartMeasuring(String resolvedUrl, TConnType connType, WfUnknownItf platformData, WfUnknownItf callerContext) { }
			@Override public void BandwidthFinder_OnSuccess(long bitsPerSecond, TConnType connType, WfUnknownItf platformData, WfUnknownItf callerContext) { result.add(bitsPerSecond); }
			@Override public void BandwidthFinder_OnFailure(TBandwidthFailure failure, TConnType connType, WfUnknownItf platformData, WfUnknownItf callerContext) { result.add(failure); }
		});
		WfCurrentConnectionsStatusItf cellOnly = new WfCurrentConnectionsStatusItf() {
			@Override public boolean IsForeignConnection() { return false; }
			@Override public boolean GetHasWiFiIpConnection() { return false; }
			@Override public boolean GetIsCellConnected() { return true; }
		};
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			finder.Start("http://127.0.0.1:" + server.getLocalPort() + "/file", 1000, TConnType.CNT_CELL, cellOnly, null, null);
			try (Socket client = server.accept()) {
				Thread.sleep(50);
				OutputStream out = client.getOutputStream();
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".getBytes());
				out.write(new byte[300000]);
				Object measured = result.poll(5, TimeUnit.SECONDS);
				assertTrue(String.valueOf(measured), measured instanceof Long && (Long) measured > 0);
			}
		}
	}

	/** Reports a scan that sees one open access point, as the platform's scanner does. */
	private BeaconItf Scan(Bssid bssid) {
		Beacon beacon = Beacon.Create();
		beacon.SetType(TBeaconType.WF_BEACON_INFRASTRUCTRE);
		beacon.SetBssid(bssid);
		beacon.SetSsid(Ssid.FromString("Cafe"));
		beacon.SetEncMode(TEncMode.ENC_NONE);
		beacon.SetRssi_dBm(-60);
		beacon.SetProfileStatus(TProfileStatus.PFS_NO_PROFILE);
		ArrayList<BeaconItf> scan = new ArrayList<BeaconItf>();
		scan.add(beacon);
		mScanner.mObserver.Scanner_OnResults(TScanTrigger.STR_GENERAL, scan, mCell);
		return beacon;
	}

	private static AccessPointItf AccessPoint(Bssid bssid) {
		for (AccessPointItf each : CoreFactory.GetApMgr().GetAccessPoints())
			if (bssid.equals(each.GetBssid()))
				return each;
		throw new AssertionError("no access point " + bssid);
	}

	private TServerTalkerProgress AwaitProgressEnd() throws InterruptedException {
		while (true) {
			Object ev = mEvents.poll(20, TimeUnit.SECONDS);
			if (ev == null)
				throw new AssertionError("no end of conversation; server saw " + mServer.Log());
			if (ev == TServerTalkerProgress.STP_CONVERSATION_SUCCEEDED || ev == TServerTalkerProgress.STP_LAST_PACKET_FAILED
					|| ev == TServerTalkerProgress.STP_SESSION_EXPIRED)
				return (TServerTalkerProgress) ev;
		}
	}

	private static void ClearSingleton(Class<?> cls, String field) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static long Now() {
		return TimeGlobals.GetFactory().LocalTime();
	}

	private class Observer implements ServerTalkerObserverItf {
		@Override public void ServerTalker_OnFinalResult(TServerTalkerResult finalResult) { mEvents.add(finalResult); }
		@Override public void ServerTalker_OnProgress(TServerTalkerProgress progress) { mEvents.add(progress); }
		@Override public void ServerTalker_OnCommercialRequest(String program, boolean running) { }
		@Override public void ServerTalker_OnLatencyHost(String host) { }
		@Override public void ServerTalker_OnBandwidthUrl(String url) { }
		@Override public void ServerTalker_OnNewVersionAvailable(String version, long size, TUpdateImportance importance, String downloadUri, String description, int hash) {
			// as the updater calls it: the downloaded file (none for the store), its version and its byte size
			mVersionEvents.add("available " + new File(String.valueOf(version)).getName() + " " + size + " " + hash);
		}
		@Override public void ServerTalker_OnVersionDownloadStart() { mVersionEvents.add("start"); }
		@Override public void ServerTalker_OnVersionDownloadSizeFound(int size) { mVersionEvents.add("size " + size); }
		@Override public void ServerTalker_OnVersionDownloadProgress(int percents) { }
		@Override public void ServerTalker_OnVersionDownloadCompleted(boolean success) { mVersionEvents.add("completed " + success); }
		@Override public void ServerTalker_OnDownloadedVersionNoLongerAvailable() { mVersionEvents.add("gone"); }
		@Override public void ServerTalker_OnScanInterval(int intervalSeconds) { }
		@Override public void ServerTalker_OnBackgroundScanInterval(int intervalSeconds) { }
		@Override public void ServerTalker_OnConnectResult(boolean success, long connectTimeMs, long totalTestTimeMs) { }
		@Override public void ServerTalker_OnLogConfig(int bitMask, long validUntilTime) { }
		@Override public void ServerTalker_OnNewSessionId(String sessionId) { }
	}

	private class DataSupplier implements ServerTalkerDataSupplierItf {
		@Override public void GetRegisterData(DataSetterRegisterItf dataSetter) {
			dataSetter.SetDeviceType(TDeviceType.DTP_SMART_PHONE);
			dataSetter.SetManufacturer("Maker");
			dataSetter.SetModel("Model");
			dataSetter.SetOsInfo(40014, 0, (short) 0, 0, 0, "14", 0);
			dataSetter.SetScreenResolution(1080, 1920);
			dataSetter.SetUniqueId("user-1");
			dataSetter.SetMobileEquipmentId("device-1");
		}
		@Override public void GetConnectData(DataSetterConnectItf dataSetter) {
			dataSetter.SetOsInfo(40014, 0, (short) 0, 0, 0, "14", 0);
			dataSetter.SetCellOperator("42501:Carrier");
		}
		@Override public void GetTopologyData(DataSetterTopologyItf dataSetter) { dataSetter.SetClientLocalIp("10.0.0.2"); }
		@Override public TOsCode GetOsCode() { return TOsCode.OSC_ANDROID; }
		@Override public TConnType GetConnectionType() { return mConnType; }
		@Override public String GetDirForLargeDownloads() { return mEnv.mRoot.getPath() + "/"; }
	}

	private static class ApObserver implements ApMgrObserverItf {
		@Override public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf opaqueProvided) { return opaqueProvided; }
		@Override public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid, TEncMode encMode, WfUnknownItf prevoiusPublicOpaque) { return prevoiusPublicOpaque; }
		@Override public void ApMgr_OnChange(ConnPickerItemItf connPickerItemItf) { }
		@Override public void ApMgr_ShouldDisconnectFromSpot() { }
	}

	private static class Scanner implements ScannerItf {
		ScannerObserverItf mObserver;
		@Override public void Scan() { }
		@Override public void SetObserver(ScannerObserverItf observer) { mObserver = observer; }
	}

	private static class DetectionNotifier implements WfServiceDetectionNotifierItf {
		@Override public void DetectionStarted(AccessPointItf currentAp) { }
		@Override public void DetectionResults(AccessPointItf currentAp, TServiceDetectorResult result, int numOfTries) { }
	}
}
