/*
 * Drives the access point manager of a running core from the platform's side. The test class
 * itself serves as the scanner, the manager's observer and the service detection notifier. setUp
 * starts a local HotspotSite and a CoreTestEnv whose runtime config points the internet check at
 * that site. Scan hands beacons to the scanner observer that the core registered, and it returns
 * the first pick reported through ApMgr_OnChange. Tests then step a spot through
 * InitiatingWifiConnection, SetAssociateResult, SetDhcpResult and SetWiFiDisconnected. A Clock
 * that the test moves ahead makes connect phases time out.
 */
package com.bratenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.Traffic;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.core.impl.AccessPoint;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.dtct.ServiceDetectorObserverItf;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerItf;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.hotspot.HotspotSite;

/**
 * Scan intake, the choice of the next network and the connect lifecycle, through the access point
 * manager that CoreFactory builds.
 */
public class ApMgrTest implements ApMgrObserverItf, ScannerItf, WfServiceDetectionNotifierItf
{
	/**
	 * Set by the core through SetObserver during Start; Scan needs it, so it works only after
	 * setUp.
	 */
	private ScannerObserverItf mScanObserver;
	/**
	 * Picks reported through ApMgr_OnChange; Scan clears the list before each scan.
	 */
	private final ArrayList<ConnPickerItemItf> mPicks = new ArrayList<ConnPickerItemItf>();
	private ApMgrItf mApMgr;
	private HotspotSite mSite;
	/**
	 * Results from DetectionResults; add throws IllegalStateException once 10 results are waiting.
	 */
	private final ArrayBlockingQueue<TServiceDetectorResult> mDetections = new ArrayBlockingQueue<TServiceDetectorResult>(10);

	/**
	 * Three WPA2 spots. Home is at -70 with a profile WeFi made, Cafe is the strongest at -40 but
	 * has no profile, and Office is at -50 with a profile made elsewhere.
	 */
	private final BeaconItf mHome = Wpa2("Home", "00:11:22:33:44:01", -70, TProfileStatus.PFS_HAS_PROFILE_CREATED_BY_WEFI);
	private final BeaconItf mCafe = Wpa2("Cafe", "00:11:22:33:44:02", -40, TProfileStatus.PFS_NO_PROFILE);
	private final BeaconItf mOffice = Wpa2("Office", "00:11:22:33:44:03", -50, TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI);

	@Before
	public void setUp() throws Exception
	{
		// The body must equal the body in the runtime config below for the site check to match.
		mSite = new HotspotSite("site body 17");
		mSite.Start();
		// The runtime config points the internet check at the stand-in site on this machine.
		CoreTestEnv env = new CoreTestEnv("[/wefi/runtime]\n[/wefi/runtime/inet_test]\n[/wefi/runtime/inet_test/sites]\n"
				+ "[/wefi/runtime/inet_test/sites/0]\nname = S/\"Stub\"\nurl = S/\"" + mSite.SiteUrl() + "\"\nbody = S/\"site body 17\"\n");
		// This test serves as the observer, the scanner and the notifier; system requests get a
		// do-nothing object.
		env.Start(this, this, this, CoreTestEnv.Null(WfSystemRequestProviderItf.class));
		mApMgr = CoreFactory.GetApMgr();
	}

	@After
	public void tearDown()
	{
		// The core is destroyed before the site stops.
		CoreFactory.Destroy();
		mSite.Stop();
	}

	@Test
	public void aScanPicksTheStrongestSpotThatHasAProfile()
	{
		mApMgr.GetAccessPoints(); // the engine reads the list before each scan comes in
		// Cafe (-40) has no profile, so of the profiled spots Office (-50) beats Home (-70).
		ConnPickerItemItf pick = Scan(mHome, mCafe, mOffice);

		assertEquals(TConnPickerItemType.ITT_NORMAL_AP, pick.GetType());
		assertEquals("Office", pick.GetAccessPoint().GetSsid().toString());
	}

	@Test
	public void prioritizingOtherBeaconsLeavesTheScannedSpotsListed() throws Exception
	{
		Scan(mHome, mOffice);
		mApMgr.GetAccessPoints();
		ArrayList<BeaconItf> others = new ArrayList<BeaconItf>();
		others.add(mCafe);
		// Cafe was never scanned; prioritizing it is called with null as the second argument.
		mApMgr.PrioritizeNetworks(others, null);

		ArrayList<String> listed = new ArrayList<String>();
		for (AccessPointItf ap : mApMgr.GetAccessPoints())
			listed.add(ap.GetSsid().toString());
		// Only the two scanned spots are listed; Cafe is not added by being prioritized.
		assertEquals(2, listed.size());
		assertTrue(listed.contains("Home") && listed.contains("Office"));
	}

	@Test
	public void aPolicyChangeHoldsForTheListedSpotsAfterPrioritizingOtherBeacons() throws Exception
	{
		// Holds "path=value" for each change the test's observer hears; a filled queue makes add
		// throw.
		ArrayBlockingQueue<String> told = new ArrayBlockingQueue<String>(10);
		// Registered after the sorter's observer, so it hears each change after the sorter.
		CoreFactory.GetConfig().AddObserver("/wefi/runtime/policy/wifi", new WfConfigObserverItf() {
			public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) { told.add(fullPath + "=" + newValue); }
			public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) { told.add(fullPath + "=" + value); }
			public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {}
		});
		// A floor of -100 admits both scanned spots (-70 and -50) before the scan.
		CoreFactory.GetConfig().SetInt32("/wefi/runtime/policy/wifi", "rssi_min", -100);
		// Scanning only after the test's observer hears this value keeps the scan from running
		// before the sorter has taken the old floor.
		Await(told, "/wefi/runtime/policy/wifi/rssi_min=-100");
		Scan(mHome, mOffice);
		mApMgr.GetAccessPoints();

		// The server now allows only spots of -45 dBm and stronger.
		CoreFactory.GetConfig().SetInt32("/wefi/runtime/policy/wifi", "rssi_min", -45);
		Await(told, "/wefi/runtime/policy/wifi/rssi_min=-45");
		ArrayList<BeaconItf> others = new ArrayList<BeaconItf>();
		others.add(mCafe);
		mApMgr.PrioritizeNetworks(others, null);

		for (AccessPointItf ap : mApMgr.GetAccessPoints())
			assertFalse(ap.GetSsid().toString(), ap.IsConnectionCandidate());
	}

	@Test
	public void aSpotIsConnectedFromAssociationUntilDisconnection()
	{
		Scan(mHome, mOffice);

		// Each step of the lifecycle returns true when the manager accepts it.
		assertTrue(mApMgr.InitiatingWifiConnection(mOffice));
		assertTrue(mApMgr.SetAssociateResult(mOffice, true));
		assertEquals(mOffice.GetBssid(), mApMgr.GetConnectedAccessPoint().GetBssid());
		assertTrue(mApMgr.SetDhcpResult(mOffice, true, new Traffic(0, 0), new Traffic(0, 0)));
		// The manager object also serves the connection-status interface; this cast depends on
		// that.
		assertTrue(((WfCurrentConnectionsStatusItf) mApMgr).GetHasWiFiIpConnection());

		mApMgr.SetWiFiDisconnected();
		assertNull(mApMgr.GetConnectedAccessPoint());
		assertFalse(((WfCurrentConnectionsStatusItf) mApMgr).GetHasWiFiIpConnection());
	}

	@Test
	public void aNewIpConnectionIsCheckedForInternetAgainstTheConfiguredSite() throws Exception
	{
		Scan(mHome, mOffice);
		mApMgr.InitiatingWifiConnection(mOffice);
		mApMgr.SetAssociateResult(mOffice, true);
		mApMgr.SetDhcpResult(mOffice, true, new Traffic(0, 0), new Traffic(0, 0));

		// Waits up to 10 s for the check against the local site; a null from a timeout fails the
		// assert.
		assertEquals(TServiceDetectorResult.WF_SERVICE_INTERNET, mDetections.poll(10, TimeUnit.SECONDS));
		assertEquals(TServiceDetectorResult.WF_SERVICE_INTERNET, mApMgr.GetConnectedAccessPoint().GetLastServiceDetectorResult());
	}

	@Test
	public void aFailedAssociationMovesThePickToTheNextSpot()
	{
		Scan(mHome, mOffice);
		mApMgr.InitiatingWifiConnection(mOffice);
		// A failed association leaves no connected spot.
		mApMgr.SetAssociateResult(mOffice, false);

		// The rescan skips Office and picks Home, the other profiled spot.
		ConnPickerItemItf pick = Scan(mHome, mOffice);
		assertNull(mApMgr.GetConnectedAccessPoint());
		assertNotNull(pick);
		assertEquals("Home", pick.GetAccessPoint().GetSsid().toString());
	}

	@Test
	public void connectPhasesThatNeverEndTimeOutAtTheNextScanAsFailures()
	{
		Clock clock = new Clock();
		// Swaps the global time source after the core has started; mAhead starts at 0, so time is
		// real at first.
		TimeGlobals.SetFactory(clock);
		Scan(mHome, mOffice);
		mApMgr.InitiatingWifiConnection(mOffice);
		// While a spot is associating, a scan reports no pick.
		assertNull(Scan(mHome, mOffice));

		// 12 s of association: the next scan fails the spot and picks the next one.
		clock.mAhead = 12000;
		assertEquals("Home", Scan(mHome, mOffice).GetAccessPoint().GetSsid().toString());
		assertEquals(1, Failures(mOffice));

		// 30 s of DHCP fail the connected spot once.
		mApMgr.InitiatingWifiConnection(mHome);
		mApMgr.SetAssociateResult(mHome, true);
		// A scan while DHCP is still within its time adds no failure to Home.
		Scan(mHome, mOffice);
		assertEquals(0, Failures(mHome));
		// The clock is now 42000 ms ahead, which is 30000 ms after Home's connect started at
		// 12000.
		clock.mAhead += 30000;
		Scan(mHome, mOffice);
		// After two scans past the limit the count is 1, not 2.
		Scan(mHome, mOffice);
		assertEquals(1, Failures(mHome));
		assertFalse(((WfCurrentConnectionsStatusItf) mApMgr).GetHasWiFiIpConnection());
	}

	@Test
	public void internetFoundOnWiFiMarksTheTilesAroundAsAWiFiPlace() throws Exception
	{
		Scan(mHome, mOffice);
		mApMgr.InitiatingWifiConnection(mOffice);
		mApMgr.SetAssociateResult(mOffice, true);
		mApMgr.SetDhcpResult(mOffice, true, new Traffic(0, 0), new Traffic(0, 0));
		((ServiceDetectorObserverItf) mApMgr).ServiceDetector_OnResult(TServiceDetectorResult.WF_SERVICE_INTERNET, false, 1, null);
		// The location arrives after the internet result; the test expects the tiles around it to
		// be marked.
		CoreFactory.GetLocationMgr().SetLocation(32.0800, 34.7800, 20, TLocationSource.LSC_GPS);

		// Rebuilds the tile cache from the file in the root folder, so the check reads what was
		// saved rather than memory.
		WfWiFiTileLocalCache reloaded = WfWiFiTileLocalCache.Create(CoreFactory.GetWeFiRootDir() + "wifi_tile_cache.bin", 500);
		// 0.001 degrees from the fix is about 110 m, so it lies inside the marked tiles; 32.2000
		// is about 13 km north and lies outside.
		assertTrue(reloaded.IsWiFiPotential(WfCoordinates.Create(32.0810, 34.7810)));
		assertFalse(reloaded.IsWiFiPotential(WfCoordinates.Create(32.2000, 34.7800)));
	}

	private ConnPickerItemItf Scan(BeaconItf... beacons)
	{
		// Copies the varargs into the list type that Scanner_OnResults takes.
		ArrayList<BeaconItf> list = new ArrayList<BeaconItf>();
		for (BeaconItf b : beacons)
			list.add(b);
		mPicks.clear();
		// Only picks reported before Scanner_OnResults returns are seen, so this relies on the
		// core picking on the calling thread.
		mScanObserver.Scanner_OnResults(TScanTrigger.STR_GENERAL, list, null);
		// ApMgr_OnChange may report null; the first non-null pick wins, and null is returned if
		// there is none.
		for (ConnPickerItemItf pick : mPicks)
			if (pick != null)
				return pick;
		return null;
	}

	/** Waits until the config has told its observers, the sorter before the test's, of the change. */
	private static void Await(ArrayBlockingQueue<String> told, String change) throws InterruptedException
	{
		String heard;
		// Each poll waits up to 5 s and skips other changes; a timeout yields null, which ends the
		// loop and fails the assert.
		do
			heard = told.poll(5, TimeUnit.SECONDS);
		while (heard != null && !heard.equals(change));
		assertEquals(change, heard);
	}

	private int Failures(BeaconItf beacon)
	{
		// Looks the spot up by BSSID and casts to the AccessPoint class to reach its behaviour
		// data.
		return ((AccessPoint) mApMgr.GetAccessPointByBssid(beacon.GetBssid())).GetBehaviorMgrData().GetAssociateAndDhcpFailures();
	}

	/** The engine's clock, which the test moves ahead. */
	private static class Clock implements TimeFactoryItf
	{
		/**
		 * Every call is forwarded to the real time source; only the two clock readings are
		 * shifted.
		 */
		private final TimeFactoryItf mReal = WeFiTimeFactory.unq();
		/**
		 * Volatile so that engine threads reading the clock see each value the test thread writes.
		 */
		volatile long mAhead;
		public long GmtTime() { return mReal.GmtTime() + mAhead; }
		public long LocalTime() { return mReal.LocalTime() + mAhead; }
		public long AddTimePollingThreadObserver(WfTimePollingThreadObserverItf observer) { return mReal.AddTimePollingThreadObserver(observer); }
		public WfTimerItf CreateTimer() throws WfException { return mReal.CreateTimer(); }
		public String TimeString(long time) { return mReal.TimeString(time); }
	}

	private static BeaconItf Wpa2(String ssid, String bssid, int rssi, TProfileStatus profile)
	{
		// Builds an infrastructure beacon with WPA2 and the given signal and profile state.
		return Beacon.Create(TBeaconType.WF_BEACON_INFRASTRUCTRE, Bssid.FromString(bssid), Ssid.FromString(ssid),
				TEncMode.ENC_WPA2, rssi, profile);
	}

	// ApMgrObserverItf
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf opaqueProvided) { return opaqueProvided; }
	/**
	 * Hands back the opaque data it is given, without making its own.
	 */
	public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid, TEncMode encMode, WfUnknownItf prev) { return prev; }
	/**
	 * Records every reported item, null included; Scan skips the nulls.
	 */
	public void ApMgr_OnChange(ConnPickerItemItf item) { mPicks.add(item); }
	public void ApMgr_ShouldDisconnectFromSpot() {}
	// WfServiceDetectionNotifierItf
	public void DetectionStarted(AccessPointItf currentAp) {}
	/**
	 * Puts each result on the queue that the tests poll.
	 */
	public void DetectionResults(AccessPointItf currentAp, TServiceDetectorResult result, int numOfTries) { mDetections.add(result); }
	// ScannerItf
	public void Scan() {}
	/**
	 * The core calls this during Start; the observer is kept for Scan.
	 */
	public void SetObserver(ScannerObserverItf observer) { mScanObserver = observer; }
}
