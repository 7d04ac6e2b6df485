package com.bratenor.behave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.TrafficWiFi;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.srvr.hand.BehaviorHandler;
import com.bratenor.srvr.hand.BehaviorHandlerClientItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.xcpt.WfException;
import com.caucho.hessian.client.HessianProxyFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.backend.BackendApi;
import stubs.backend.BackendServer;

import wefi.cl.OsInfoV10;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.ReqConnectV10;
import wefi.cl.ReqRegisterV10;
import wefi.cl.ResConnectV10;
import wefi.cl.ResRegisterV10;
import wefi.cl.WifiSession;

/**
 * The behavior manager records a Wi-Fi session and its events into its storage files, the
 * behavior handler sends them as a report to the backend stand-in, and an accepted report is
 * cleared. The platform parts that the engine hands to the manager (access points, cell, clock)
 * are played by the test.
 */
public class BehaviorReportTest {

	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	private BackendServer mServer;
	private BehaveTestPlatform mPlatform;
	private final Bssid mBssid = Bssid.FromString("00:11:22:33:44:55");
	private final Ssid mSsid = Ssid.FromString("Cafe");

	@Before
	public void setUp() throws Exception {
		mPlatform = new BehaveTestPlatform();
		mServer = BackendServer.Start();
	}

	@After
	public void tearDown() {
		mServer.Stop();
	}

	/**
	 * A Wi-Fi session with traffic is recorded, stored, sent through BehaviorHandler and,
	 * once the server accepts it, cleared.
	 */
	@Test
	public void recordedSessionIsReportedAndClearedOnlyWhenAccepted() throws Exception {
		BehaviorMgrItf mgr = CreateMgr();
		mgr.Notify(Start());
		mgr.Notify(Connected());
		mPlatform.mNow += 60000;
		mgr.Notify(new TrafficWiFi(mPlatform.mNow, 5000, 700));
		mPlatform.mNow += 60000;
		mgr.Notify(new WiFiNetworkDisconnected(mPlatform.mNow, TDisconnectReason.DSR_MANUAL_DISCONNECT));
		assertTrue(mgr.HasReport());

		String session = OpenSession();
		Send(BehaviorHandler.Create(mgr, NoClient()), session);
		assertEquals(1, mServer.Reports().size());
		ReqBehaviorV10 report = mServer.Reports().get(0);
		assertNotNull(report.getWifiSessions());
		WifiSession wifi = report.getWifiSessions()[0];
		assertEquals(120000, wifi.getDuration());
		assertEquals(5000, wifi.getRx());
		assertTrue(report.getEventList().length > 0);
		assertFalse("an accepted report is cleared", mgr.HasReport());
	}

	/**
	 * Crash restore: a session still open when the engine dies is restored from the
	 * manager's files by the next start, which brings its traffic up to date and reports it as a
	 * crashed session.
	 */
	@Test
	public void openSessionSurvivesRestart() throws Exception {
		BehaviorMgrItf first = CreateMgr();
		first.Notify(Start());
		first.Notify(Connected());
		mPlatform.mNow += 60000;
		first.Notify(new TrafficWiFi(mPlatform.mNow, 3000, 300));

		mPlatform.mNow += 60000;
		BehaviorMgrItf second = CreateMgr();
		second.Notify(new WeFiStart(mPlatform.mNow, TWiFiState.EWiFiConnected, new Traffic(4000, 400), 777, mBssid, mSsid,
				TConnMode.WCM_AUTOMATIC, false, false, new Traffic(), new Traffic(), TProfileStatus.PFS_NO_PROFILE));
		ReqBehaviorV10 req = new ReqBehaviorV10();
		assertEquals(0, second.BehaviorReport(req));
		assertEquals(1, req.getWifiSessions().length);
		WifiSession restored = req.getWifiSessions()[0];
		assertEquals(4000, restored.getRx());
		assertEquals(TCrashState.CRS_CRASH.FromEnumToInt(), restored.getCrashState());
	}

	/**
	 * A rolled-back transaction leaves neither its records nor its count in the storage, also
	 * when the storage was empty before it, so the next report holds only committed items.
	 */
	@Test
	public void rolledBackItemsAreNotReported() throws Exception {
		Storage storage = Storage.Create(mDir.getRoot().getPath() + "/beh");
		assertEquals(0, storage.StartTransaction());
		assertEquals(0, storage.Add(Event(11)));
		storage.Rollback();
		assertEquals(0, storage.StartTransaction());
		assertEquals(0, storage.Add(Event(22)));
		assertEquals(0, storage.CommitTransaction());

		ReqBehaviorV10 req = new ReqBehaviorV10();
		assertEquals(0, storage.GetData(req, 0));
		assertEquals(1, req.getEventList().length);
		assertEquals(22, req.getEventList()[0].getIntParam1());
	}

	// ------------------------------------------------------------------ helpers

	private static Event Event(int intParam1) {
		Event event = Event.Create();
		event.intParam1 = intParam1;
		return event;
	}

	private BehaviorMgrItf CreateMgr() throws Exception {
		return mPlatform.CreateMgr(mDir.getRoot().getPath());
	}

	private WeFiStart Start() {
		return new WeFiStart(mPlatform.mNow, TWiFiState.EWiFiOn, new Traffic(0, 0), 0, null, null, TConnMode.WCM_AUTOMATIC,
				false, false, new Traffic(), new Traffic(), TProfileStatus.PFS_NO_PROFILE);
	}

	/** As the access point manager reports a connection that got its address. */
	private WiFiNetworkConnected Connected() {
		AccessPointItf ap = NaiveAccessPoint.Create(mBssid, 777, mSsid, TEncMode.ENC_WPA2, -60, TProfileStatus.PFS_NO_PROFILE);
		return new WiFiNetworkConnected(mPlatform.mNow, ap, new Traffic(0, 0), new Traffic(0, 0));
	}

	/**
	 * Registers and connects, as the server talker does before it sends a report.
	 */
	private String OpenSession() throws Exception {
		ReqRegisterV10 register = new ReqRegisterV10();
		register.setSubscriberId("subscriber-1");
		register.setOsInfo(new OsInfoV10());
		ResRegisterV10 registered = (ResRegisterV10) Proxy().handleMsgV10(register);
		ReqConnectV10 connect = new ReqConnectV10();
		connect.setCnc(registered.getCnc());
		return ((ResConnectV10) Proxy().handleMsgV10(connect)).getSessionId();
	}

	private BackendApi Proxy() throws Exception {
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setChunkedPost(false);
		return (BackendApi) factory.create(BackendApi.class, mServer.HessianUrl());
	}

	private void Send(BehaviorHandler handler, String session) throws Exception {
		handler.InitRequest(null, session);
		Object response = Proxy().handleMsgV10(handler.GetRequest());
		try {
			handler.HandleResponse(response);
		} catch (WfException e) {
			handler.OnResponseFailure();
			throw e;
		}
	}

	private static BehaviorHandlerClientItf NoClient() {
		return new BehaviorHandlerClientItf() {
			@Override
			public void HandlerBase_OnNewSessionId(String newSessionId) {
			}
		};
	}

}
