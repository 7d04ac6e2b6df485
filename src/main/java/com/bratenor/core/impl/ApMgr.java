/*
 * Keeps the in-memory set of Wi-Fi access points, keyed by BSSID, and decides which connection to
 * try next. Scan results from the scanner are merged into AccessPoint objects through
 * MergeScanResults (PreMerge, IncorporateScanResults, PostMerge), which ages spots, restores
 * cached details, recomputes shadowing, quality and Wi-Fi availability, and may suggest a
 * reselection. GetNext walks the sorted list in rounds: a recently disconnected spot that had
 * Internet first, then level-one spots, then cellular, then level-two spots, and finally a
 * round-end or exhausted item. Connection progress (associate, DHCP, disconnect, Internet tests)
 * is reported back through setters that advance mWifiConnectPhase and arm phase timeouts, which
 * ConditionsAllowReselection checks. Shared state is guarded by the CriticalLocker, and observers
 * are mostly called after it is released.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorApProviderDataItf;
import com.bratenor.behave.BehaviorApProviderItf;
import com.bratenor.behave.BehaviorCacheDataProviderItf;
import com.bratenor.behave.BehaviorEngineStateProviderItf;
import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.behave.notif.OpnConnectFailed;
import com.bratenor.behave.notif.OpnLoginSuccessful;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.behave.notif.WifiRssiChanged;
import com.bratenor.cache.ApCache;
import com.bratenor.cache.ApCacheItf;
import com.bratenor.cache.CommunityCacheItf;
import com.bratenor.cache.CommunityCacheMgr;
import com.bratenor.cache.CommunityCacheObserverItf;
import com.bratenor.cache.WfCacheConfigItf;
import com.bratenor.cache.WfCacheFileItf;
import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.findwifi.WfFindWifiException;
import com.bratenor.cache.findwifi.WfPlaceSearch;
import com.bratenor.cache.findwifi.WfVenueRecord;
import com.bratenor.cache.findwifi.WfWifiPlaceRecord;
import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.cache.type.TLocalCacheEffect;
import com.bratenor.conf.TConnFilterUser;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.conf.wrap.WfPremiumProviderItf;
import com.bratenor.conf.wrap.WfPremiumResolverItf;
import com.bratenor.conf.wrap.WfSpotPreferenceItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.core.ScannerItf;
import com.bratenor.core.ScannerObserverItf;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfWiFiAvailabilityItf;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.opn.WfOpnRealmCreds;
import com.bratenor.core.opn.WfOpnRealmCredsItf;
import com.bratenor.core.opn.WfOpnRealmItf;
import com.bratenor.core.opn.WfOpnRealmLoginObserverItf;
import com.bratenor.core.opn.WfOpnRealmMgrItf;
import com.bratenor.core.opn.WfOpnRealmMgrObserverItf;
import com.bratenor.core.qual.WfApQuality;
import com.bratenor.core.sys.WfWiFiControllerApObserverItf;
import com.bratenor.core.sys.WfWiFiControllerApSupplierItf;
import com.bratenor.core.type.TApLevelFilter;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TMappingOrigin;
import com.bratenor.core.type.TPreferenceGroup;
import com.bratenor.core.type.TScanTrigger;
import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.core.type.TWifiConnectPhase;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.dtct.ServiceDetector;
import com.bratenor.dtct.ServiceDetectorObserverItf;
import com.bratenor.dtct.WfOpnConnectNotificationParamsItf;
import com.bratenor.dtct.WfServiceDetectionNotifierItf;
import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.dtct.wispr.WfWisprCredentialsItf;
import com.bratenor.dtct.wispr.WfWisprCredentialsSupplierItf;
import com.bratenor.find.WfMutableWifiPlaceItf;
import com.bratenor.find.WfWifiPlace;
import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.hessian.WfHesConvert;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.util.WfCurrentConnectionsStatusItf;
import com.bratenor.srvr.ServerTalkerItf;
import com.bratenor.thrd.CriticalLocker;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Beacon;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.Wf3rdPartyInfoItf;
import com.bratenor.types.WfCell;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfNetworkItf;
import com.bratenor.types.cache.TCacheType;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.core.TUgmStatus;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.dtct.TServiceDetectorResult;
import com.bratenor.types.hes.TAffinityType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetAccess;
import com.bratenor.types.hes.TMapType;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.loc.WfVicinity;
import com.bratenor.types.opn.WfOpnWifiItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wefi.cl.AddressRes;
import wefi.cl.ApRes;
import wefi.cl.CnrScan;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;
import wefi.cl.ScanResInfo;
import wefi.cl.WeFiHesConv;

/**
 * This class manages the list of Access Point objects. 
 * It receives scan results, and updates the individual AccessPoint objects.
 * It serves connection picker requests.
 * It implements the API for managing the AP manager.
 */
public class ApMgr implements ApMgrInternalItf,ConnPickerItf,ScannerObserverItf,CommunityCacheObserverItf,AccessPointSorterSupplierItf,AccessPointSorterObserverItf,BehaviorApProviderItf,BehaviorEngineStateProviderItf,WfCellMgrObserverItf,
						      ServiceDetectorObserverItf,WfSystemStateMgrObserverItf,WfOpnRealmMgrObserverItf,WfCurrentConnectionsStatusItf,WfWisprCredentialsSupplierItf,WfWiFiControllerApSupplierItf
{
	private static final String mModule="ApMgr";
	/**
	 * A connect response carrying exactly this CNR value is dropped by OnConnectResponse before
	 * the connected spot is touched.
	 */
	private static final long SERVER_SILLY_LAN_CNR=104453;
	/**
	 * After the Wi-Fi card switches state, WifiStateAllowsReselection blocks reselection for 10
	 * seconds (10*1000 ms).
	 */
	private static final long SUSPEND_RESELCTION_AFTER_WIFI_ON=(long)10*1000;
	/**
	 * After the screen turns on, ScreenStateAllowsReselection blocks reselection for 6 seconds.
	 */
	private static final long SUSPEND_RESELCTION_AFTER_SCREEN_ON=(long)6*1000;
	/**
	 * Deadline for a cellular connection started because reselection picked cellular; armed in
	 * Scanner_OnResults and cleared by CheckIfCellConnectedByDecision once cell is connected by
	 * decision.
	 */
	private static final long CELL_CONNECTION_TIMEOUT=(long)12*1000;
	/**
	 * After reselection picks cellular, mCellIsBadUntil is set 15 minutes (15*60*1000 ms) ahead,
	 * which keeps CellAvailableAndAllowedInThisRound false until then unless
	 * CellMgr_OnCellConnected clears the window.
	 */
	private static final long BAD_CELL_MILLI=(long)15*60*1000;
	/**
	 * Phase timeouts for association (12 s), DHCP (30 s) and an expected disconnection (5 s) are
	 * armed through RestartConnectionPhaseTimeout; when one expires, ConditionsAllowReselection
	 * calls OnWifiConnectingPhaseTimeout to report the phase as failed.
	 */
	private static final long ASSOCIATE_TIMEOUT=(long)12*1000;
	private static final long DHCP_TIMEOUT=(long)30*1000;
	private static final long DISCONNECTION_TIMEOUT=(long)5*1000;
	/**
	 * A spot that had Internet before disconnecting is preferred by GetNext only within this
	 * window; unlike the other timing constants this one is not final.
	 */
	private static long DISCONNECT_PREFERENCE_PERIOD=(long)60*1000;
	
	/**
	 * Every known spot keyed by BSSID, including aged and shadowed ones. PrioritizeNetworks swaps
	 * in a temporary map while holding the lock, and GetApIterator and the sorter read whichever
	 * map is current.
	 */
	private HashMap<Bssid,AccessPoint> mAccessPoints;
	/**
	 * Sorted view of the map, rebuilt by SortSpots from mSorter.Order when mNeedsSorting is set;
	 * index loops call NumSpotsInList first so they see a fresh order.
	 */
	private ArrayList<AccessPoint> mApList;

	/**
	 * Tracks the connected spot's RSSI baseline (set in DoSetConnected) and tells
	 * NotifyRssiChanged whether a new reading is a large change.
	 */
	private WfRssiChange mRssiChange;
	/**
	 * Set when GetNext hands out a level-two spot; the next GetNext call clears it and ends the
	 * round instead of searching again.
	 */
	private boolean mLevelTwoReturned;
	private AccessPointPreferencer mPreferencer;
	/**
	 * Limits read by IsFreshRssi; zero or less disables a limit.
	 */
	private int mMaxSameRssiRepeats;
	private long mMaxSameRssiMilli;
	private ApMgrObserverItf mObserver;
	private WhiteListMgr mWhiteListMgr;
	/**
	 * Local time of the last normal scan, used as the timestamp of every RSSI merged from that
	 * scan and as the age reference in IsFreshRssi.
	 */
	private long mLastScanTimestamp;
	/**
	 * Placeholder SSID that SafeBeacon puts into beacons reported with a null SSID, so later code
	 * can call methods on the SSID.
	 */
	private Ssid mInsteadOfNullSsid;
	private AccessPointSorter mSorter;
	private TConnMode mConnMode;
	private ApCacheItf mLocalCache;
	/**
	 * Beacon passed to InitiatingWifiConnection; SetConnectedForEachSpot flags the spot with its
	 * BSSID as associating, and an association timeout reports it as failed. Cleared once
	 * association or DHCP is reported.
	 */
	private BeaconItf mAssociatingBeacon;
	/**
	 * BSSID of the connected spot, or null; changed only through SetConnected so the per-spot
	 * connected flags stay in step.
	 */
	private Bssid mConnectedBssid;
	private WfConfigItf mConfig;
	private ScannerItf mScanner;
	private WfConfigWrapper mConfigWrapper;
	/**
	 * Set by merges and NotifyChange; SortSpots reorders mApList only while it is true.
	 */
	private boolean mNeedsSorting;
	/**
	 * Shared data of the spot that was disconnected while it had Internet; kept instead of the AP
	 * because the AP may have aged out. Consumed by the next GetRecentlyDisconnectedAndHadInternet
	 * call.
	 */
	private AccessPointShared mRecentlyDisconnectedAndHadInternet;
	private AccessPointShadower mShadower;
	/**
	 * Written by FindLevelTwoAndCheckIfItIsLast; true when at most one untried level-two spot
	 * remained, which makes the round end report connection options exhausted.
	 */
	private boolean mAllLevelTwoTried;
	private WfCellMgr mCellMgr;
	/**
	 * Set once cellular is handed out in a round; cleared by AfterRoundEnd and RestartIteration.
	 * While set, cellular is not offered again.
	 */
	private boolean mCellReturned;
	/**
	 * Local time until which cell counts as bad; zero means no window is active.
	 */
	private long mCellIsBadUntil;
	private CommunityCacheMgr mCommunityCache;
	private ServiceDetector mServiceDetector;
	private WfWiFiAvailability mWiFiAvailablity;
	private WfWiFiTileLocalCache mWiFiTileLocalCache;
	private WfWiFiControllerApObserverItf mWiFiController;
	/**
	 * Presence of a provider is tested with indexOf on this concatenated string.
	 */
	private String mProvidersWithCreds;  // concatenated names of providers that have credentials
	private BehaviorMgrItf mBehaviorMgr;
	private WfConnectionChangeBroadcaster mConnectionChangeBroadcaster;
	private int mNumScansSinceWiFiOn;
	private ServerTalkerItf mServerTalker;
	private WfPremiumResolverItf mPremiumResolver;
	/**
	 * Recomputed during each normal-scan post-merge; ShouldDisconnect uses it to leave a non-home
	 * spot when a home spot is visible.
	 */
	private boolean mHomeSpotVisible;
	/**
	 * Wi-Fi progress: disconnected, associating, obtaining IP, connected with IP.
	 * IsConnectedToWiFi treats the last two as connected.
	 */
	private TWifiConnectPhase mWifiConnectPhase;
	/**
	 * True between InitiatingWifiConnection on an already connected Wi-Fi and the resulting
	 * disconnect or associate report; it blocks reselection and makes SetWiFiDisconnected continue
	 * to association.
	 */
	private boolean mExpectingWiFiDisconnection;
	/**
	 * Set when the service detector finds Internet and cleared on disconnect; while true,
	 * availability is not recalculated per spot and a disconnect remembers the spot for GetNext.
	 */
	private boolean mConnectedAndHasInternet;
	/**
	 * Raised by SetConnectedForEachSpot and consumed by HandleBadConnectedSpot, which then asks
	 * the observer to disconnect.
	 */
	private boolean mShouldDisconnectFromSpot;
	private boolean mHasWiFiIpConnection;
	/**
	 * Connection type the pending phase timeout belongs to; UnsetConnectionPhaseTimeout clears the
	 * timer only for a matching type.
	 */
	private TConnType mConnectingTo;
	/**
	 * Reset at each normal scan and set when a merged beacon has a profile not known to be created
	 * by this code; reported by ExternalProfileAvailable.
	 */
	private boolean mSpotWithExternalProfileSeen;
	private long mConnectionPhaseStart;  // zero if no timeout is set
	/**
	 * Duration of the current connection phase in milliseconds, compared with the time since
	 * mConnectionPhaseStart.
	 */
	private long mConnectionPhaseTimeout;
	private WfOpnRealmLoginObserverItf mOpnRealmLoginObserver;
	/**
	 * Monitor for every synchronized block here; Java monitors are reentrant, so the nested calls
	 * that lock again from inside a block do not deadlock.
	 */
	private CriticalLocker mLocker;
	
	/**
	 * Creates one and only instance of AP manager.
	 * @param observer
	 * @param config
	 * @param wefiRootDir
	 * @param cacheConfig
	 * @param scanner
	 * @param wifiTileLocalCache
	 * @param behaviorMgr
	 * @param connMode 
	 * @param criticalLocker 
	 * @return
	 * @throws WfException
	 */
	public static ApMgr Create(ApMgrObserverItf observer,WfConfigItf config,String wefiRootDir,WfCacheConfigItf cacheConfig,ScannerItf scanner,
		WfWiFiTileLocalCache wifiTileLocalCache,BehaviorMgrItf behaviorMgr,TConnMode connMode, CriticalLocker criticalLocker) throws WfException
	{
		// The constructor only stores references; Construct creates the maps, caches, sorter and
		// shadower that the scanner callback relies on.
		ApMgr self=new ApMgr(observer,config,scanner,wifiTileLocalCache,behaviorMgr,connMode,criticalLocker);
		self.Construct(wefiRootDir, cacheConfig);
		ScannerObserverItf selfAsScannerObserver=self;  // explicitly cast to interface
		// Registration happens after Construct, so the first Scanner_OnResults call finds the maps
		// and helpers in place.
		scanner.SetObserver(selfAsScannerObserver);
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "AP Manager created successfully");
		return self;
	}
	
	/**
	 * Destroys ApMgr, including flushing local cache and closing community cache.
	 */
	public void Destroy()
	{
		// A forced sync writes pending local cache changes before the community cache is closed.
		SyncLocalCache(true);
		if (mCommunityCache!=null) // null when the community cache is disabled
			mCommunityCache.Close();
	}
	
	/**
	 * Flags that select which spots GetAccessPoints copies out; the three public list getters
	 * combine them.
	 */
	private enum TShadowedFlag
	{
		INCLUDE_SHADOWED,
		EXCLUDE_SHADOWED
	}
	
	private enum TAgedFlag
	{
		INCLUDE_AGED,
		EXCLUDE_AGED
	}
	
	private enum TAdHocFlag
	{
		INCLUDE_ADHOC,
		EXCLUDE_ADHOC
	}

	
	/**
	 * ApMgr receives scan results from the platform adapter's scanner.
	 * The ApMgr merges the results into the AccessPoint objects.
	 * @param beaconList
	 * @param cellData
	 */
	@Override
	public void Scanner_OnResults(TScanTrigger trigger,ArrayList<BeaconItf> beaconList,WfCellItf cellData) 
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Got scan results: trigger= "+trigger+", "+Size(beaconList)+" spots, isCell="+(cellData!=null));
		// PrioritizeNetworks swaps in a temporary cell manager only while it holds the lock, so the
		// one read under the lock is the real one. Its observers are called outside the lock.
		WfCellMgr cellMgr;
		synchronized(mLocker)
		{
			cellMgr=mCellMgr;
		}
		cellMgr.SetCellData(cellData);
		ConnPickerItemItf nextConn;
		synchronized(mLocker)
		{
			if (IsWiFiOn() && mNumScansSinceWiFiOn<=0x07FFFFFF) // prevent overflow
				mNumScansSinceWiFiOn++;
			// A normal-scan merge ages every spot, merges the beacons, recomputes availability and
			// may return a reselection suggestion, or null.
			nextConn=MergeScanResults(beaconList,TMergeReason.MGR_NORMAL_SCAN,trigger);
			// When reselection picks cellular, cellular is marked as used for this round, treated
			// as bad for 15 minutes and given 12 seconds to connect.
			if (nextConn!=null && nextConn.GetType()==TConnPickerItemType.ITT_CELLULAR)
			{
				mCellReturned=true;
				mCellIsBadUntil=LocalTime()+BAD_CELL_MILLI;
				RestartConnectionPhaseTimeout("Connecting to cell",CELL_CONNECTION_TIMEOUT,TConnType.CNT_CELL);
			}
		}
		// Order matters: the observer receives the suggestion first, then a pending disconnect
		// request is delivered, then the cache is synced without forcing.
		NotifyChange("New scan results",nextConn);
		HandleBadConnectedSpot();
		SyncLocalCache(false);
	}

	
	/**
	 * Returns a prioritized list of Wi-Fi and cellular networks for the given beacons and cell data.
	 * The AP manager's own state is temporarily replaced during the calculation and restored afterwards.
	 */
	@Override
	public ArrayList<WfNetworkItf> PrioritizeNetworks(ArrayList<BeaconItf> beacons,WfCellItf cellData) throws WfException
	{
		if (WfLog.mLevel>=4)  
			WfLog.Debug(mModule, "PrioritizeNetworks "+Size(beacons)+" spots, isCell="+(cellData!=null));
		// The result list does not depend on shared state, so it is built before taking the lock.
		ArrayList<WfNetworkItf> results=CreateNetworkList(beacons);
		// The whole calculation runs under the lock, so other threads never see the temporary map,
		// cell manager or sorter settings.
		synchronized(mLocker)
		{
			/*
			 * The real state is saved here and restored in the finally block.
			 */
			HashMap<Bssid,AccessPoint> realAccessPoints=mAccessPoints;
			// mApList is saved too, because SortSpots replaces it with the order of the temporary
			// map.
			ArrayList<AccessPoint> realApList=mApList;
			WfCellMgr realCellMgr=mCellMgr;
			boolean realNeedSorting=mNeedsSorting;
			TConnFilterUser realConnFilter;
			boolean realConsiderCaptive;
			
			// The user filter is set to CFU_NONE so every spot is ranked; the call returns the
			// previous filter, which the finally block puts back.
			realConnFilter=mSorter.SetUserConnFilter_ToBeUsedOnlyByPrioritizeNetworks(TConnFilterUser.CFU_NONE);
			realConsiderCaptive=mSorter.IsConsiderCaptive();
			BehaviorMgrItf nullBehaviorMgr=null;
			try
			{
				mAccessPoints=CreateAccessPointHashMap();  // temporary map, so the real one is not touched
				// A separate cell manager without a behavior manager holds the caller's cell data,
				// leaving the real cell state alone.
				mCellMgr=WfCellMgr.Create(nullBehaviorMgr);  
				mNeedsSorting=true;
				// Captive spots are ranked as if not captive during this calculation; the previous
				// setting is restored afterwards.
				mSorter.SetConsiderCaptive(false);
				mCellMgr.SetCellData(cellData);
				DoPrioritizeNetworks(beacons, cellData,results);
			}
			finally
			{
				mAccessPoints=realAccessPoints;
				mApList=realApList;
				mCellMgr=realCellMgr;	
				mNeedsSorting=realNeedSorting;
				mSorter.SetUserConnFilter_ToBeUsedOnlyByPrioritizeNetworks(realConnFilter);
				mSorter.SetConsiderCaptive(realConsiderCaptive);
			}
		}
		return results;
	}
	
	

	/**
	 * Capacity is one more than the beacon count, leaving room for the single cellular entry; 4
	 * beacons give capacity 5, and a null list gives 1.
	 */
	private static ArrayList<WfNetworkItf> CreateNetworkList(ArrayList<BeaconItf> beacons)
	{
		final int headroom=1; // needed also in case list is empty
		int initialCapacity=headroom;
		if (beacons!=null)
			initialCapacity+=beacons.size();
		ArrayList<WfNetworkItf> lst=new ArrayList<WfNetworkItf>(initialCapacity);
		return lst;
	}
	
	

	/**
	 * Fills results in priority order, placing the cellular entry before the first spot whose
	 * quality is below the cell's. Example: spot qualities 80, 60, 40 with cell quality 70 give
	 * [80, cell, 60, 40]. Cellular is inserted inside the loop only when the caller passed cell
	 * data.
	 */
	private void DoPrioritizeNetworks(ArrayList<BeaconItf> beacons, WfCellItf cellData,ArrayList<WfNetworkItf> results)
	{
		AccessPointItf apItf;
		int cellScore;
		// The PRIORITIZE reason skips aging, the scan timestamp and the reselection check, so the
		// temporary map only receives these beacons.
		MergeScanResults(beacons,TMergeReason.MGR_PRIORITIZE_NETWORKS,TScanTrigger.STR_GENERAL);
		ArrayList<AccessPointItf> apList=GetAccessPointsIncludingShadowed();
		int wifiScore;
		cellScore=mCellMgr.GetCellQuality();
		WfCellItf actualCellData=mCellMgr.GetCellData();
		int size=apList.size();
		for (int i=0;i<size;i++)
		{
			apItf=apList.get(i);
			if (actualCellData!=null)
			{
				wifiScore=apItf.GetWiFiQuality();
				if ((cellData!=null) && (cellScore>wifiScore))
				{
					AddCell(results,actualCellData);
					// Clearing the local reference keeps the cell from being added a second time,
					// including by the check after the loop.
					actualCellData=null;  // don't add more
				}
			}
			AddWifi(results, apItf);
		}
		// If no spot was worse than cell, or the loop never ran, the cell goes last.
		if (actualCellData!=null)
		{
			AddCell(results,actualCellData);
		}		
	}


	/**
	 * The cell's rank is its index in the list, and it learns how many earlier entries beat it by
	 * more than the reselection gap.
	 */
	private void AddCell(ArrayList<WfNetworkItf> results,WfCellItf cellData)
	{
		WfCell cell=WfCell.UpCast(cellData);
		cell.SetPriorityRank(results.size());
		int numBetter=NumSubstantiallyBetter(cellData.GetPriorityGrade(),results);
		cell.SetNumSubstantiallyBetterNetworks(numBetter);
		WfNetworkItf network=cellData;
		results.add(network);
	}

	/**
	 * Same ranking as AddCell, stored on the AP as its priority index and reselect recommendation
	 * count.
	 */
	private void AddWifi(ArrayList<WfNetworkItf> results,AccessPointItf apItf)
	{
		AccessPoint ap=AccessPoint.UpCast(apItf);
		ap.SetPriorityIndex(results.size());
		int numBetter=NumSubstantiallyBetter(ap.GetPriorityGrade(),results);
		ap.SetNumReselectRecommendations(numBetter);
		WfNetworkItf network=ap;  // upcast
		results.add(network);
	}

	/**
	 * Walks back from the end of the list, which is in priority order, and stops at the first
	 * entry that beats the grade by more than the reselection gap; the result is that entry's
	 * index plus one. Example with gap 10 and grades [90, 70, 65] for grade 60: 65 differs by 5,
	 * 70 by 10 (not more), 90 by 30, so the result is 1. An empty list gives 0.
	 */
	private int NumSubstantiallyBetter(int grade, ArrayList<WfNetworkItf> lst)
	{
		int result=lst.size();
		int requiredGap=WfApQuality.GetReselectionGap();
		while (result>0)
		{
			WfNetworkItf other=lst.get(result-1);  // convert from 1-based to 0-based
			int otherGrade=other.GetPriorityGrade();
			int diff=otherGrade-grade;  // positive, when other has a better rank
			if (diff>requiredGap)
				break;
			result--;
		}
		return result;
	}
	

	/**
	 * Returns sorted list of all access points.  
	 * This method returns a copy of the list being used internally, with a copy of each AccessPoint, 
	 * because it is called from other threads.
	 * @return
	 */
	@Override
	public ArrayList<AccessPointItf> GetAccessPoints()
	{	
		return GetAccessPoints(TShadowedFlag.EXCLUDE_SHADOWED,TAgedFlag.EXCLUDE_AGED,TAdHocFlag.EXCLUDE_ADHOC);
	}

	/**
	 * Used by DoPrioritizeNetworks, which needs shadowed spots in the ranking.
	 */
	@Override
	public ArrayList<AccessPointItf> GetAccessPointsIncludingShadowed()
	{
		return GetAccessPoints(TShadowedFlag.INCLUDE_SHADOWED,TAgedFlag.EXCLUDE_AGED,TAdHocFlag.EXCLUDE_ADHOC);
	}
	
	/**
	 * Includes aged and ad-hoc spots as well, unlike the other two getters.
	 */
	@Override
	public ArrayList<AccessPointItf> GetAllAccessPointsForDebugOnly()
	{
		return GetAccessPoints(TShadowedFlag.INCLUDE_SHADOWED,TAgedFlag.INCLUDE_AGED,TAdHocFlag.INCLUDE_ADHOC);
	}

	
	/**
	 * Sets the limits used to decide whether a repeated RSSI value is still fresh.
	 * A value of zero or less disables the respective limit.
	 */
	@Override
	public void SetInvalidRssiParams(int maxRepeats,long maxMilliSec)
	{
		// IsFreshRssi reads both values during later merges; changing them does not touch spots
		// that are already merged.
		synchronized(mLocker)
		{
			mMaxSameRssiRepeats=maxRepeats;
			mMaxSameRssiMilli=maxMilliSec;
		}
	}	

	
	/**
	 * Called upon each wake up from hibernation. Resets the scan parameters of all access points.
	 */
	@Override
	public void OnWakeupFromHibernation()
	{
		synchronized(mLocker)
		{
			// The timestamp is taken first so every spot is reset to the same scan time.
			UpdateLastScanTime();  // we need the time stamp
			Map.Entry<Bssid,AccessPoint> entry;
			AccessPoint ap;
			for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
			{
				entry=iter.next();
				ap=entry.getValue();
				ap.ResetScanParams(mLastScanTimestamp);
			}
		}
	}
	
	
	/**
	 * Returns true without notifying when the status is unchanged; a shadowed spot is still
	 * updated here, and the local cache is not written.
	 */
	@Override
	public boolean SetProfileStatus(Bssid bssid,TProfileStatus profileStatus)
	{
		AccessPoint ap;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, BssidActionColonString("SetProfileStatus",bssid)+WfTypeStr.TProfileStatus_(profileStatus));
		synchronized(mLocker)
		{
			ap=mAccessPoints.get(bssid);
			if (ap==null)
				return false;
			if (ap.GetProfileStatus()==profileStatus)
				return true;
			ap.SetProfileStatus(profileStatus);
		}
		NotifyChange("Profile status changed");
		return true;
	}
	
	
	/**
	 * Refused unless the spot's UGM status is allowed; a real change is written to the local cache
	 * and synced with force.
	 */
	@Override
	public boolean SetUgmCategory(Bssid bssid,TCategory newCategory)
	{
		AccessPoint ap;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, BssidActionColonString("SetUgmCategory",bssid)+newCategory);
		synchronized(mLocker)
		{
			ap=GetApOrWarn(bssid,"SetUgmCategory");
			if (ap==null)
				return false;
			if (ap.GetUgmStatus()!=TUgmStatus.UGMS_ALLOWED)
			{
				if (WfLog.mLevel>=1)
					WfLog.Err(mModule, "SetUgmCategory called when access point UGM is not (yet) allowed");
				return false;
			}
			if (ap.GetCategory()==newCategory)
				return true;
			ap.SetCategory(newCategory,TLocalCacheEffect.ALC_AFFECTS);
			UpdateCache(ap);
		}
		NotifyChange("Category has changed by UGM");
		SyncLocalCache(true);
		return true;
	}
	
	
	@Override
	public ArrayList<WfCacheFileItf> GetComCacheFilesDebugOnly()
	{
		// Returns null when the community cache is disabled.
		return (mCommunityCache==null) ? null : mCommunityCache.GetComCacheFilesDebugOnly();
	}
	

	/**
	 * Down casts access point to the more powerful internal interface. 
	 * This method is used to convert API objects into objects used internally by the CPM.
	 */
	@Override
	public AccessPointInternalItf CastToInternal(AccessPointItf ap)
	{
		AccessPoint genAp;
		// The cast throws ClassCastException for any AccessPointItf implementation other than
		// AccessPoint.
		genAp=(AccessPoint)ap;
		return genAp;
	}
	
	
	/**
	 * Handles a list of ApRes. The list is returned from the Hessian response parser. Each record
	 * in the list is independent of others, and one failure will not prevent the rest from being handled.
	 */
	@Override
	public void HandleTopologyResponse(ArrayList<ApRes> lst) throws WfException
	{
		ApRes res;
		int size=lst.size();
		// The whole list is applied under one lock, and a single notification and forced sync
		// follow it.
		synchronized(mLocker)
		{
			for (int i=0;i<size;i++)
			{
				res=lst.get(i);
				try
				{
					// HandleApRes throws for a null record, missing BSSID or unknown spot; the
					// loop logs it and moves on.
					HandleApRes(res);  
				}
				catch (WfException ex)
				{
					// Let's handle the rest of APs even if one fails.
					if (WfLog.mLevel>=2)
						WfLog.Warn(mModule, "Failed to handle ApRes at index "+i+": "+ex.toString());
				}
			}
		}
		NotifyChange("Merged topology response");
		SyncLocalCache(true);
	}
	
	
	/**
	 * Sets the "is captive" flag for the given access point.
	 * It exists in support of tests. 
	 * @param bssid
	 * @param isCaptive
	 * @return
	 */
	@Override
	public boolean SetCaptiveForTestsOnly(Bssid bssid,boolean isCaptive)
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, BssidActionColonString("SetCaptive",bssid)+isCaptive);
		// The cache is updated even when nothing changed; UpdateCache ignores a null AP when the
		// BSSID was unknown.
		boolean isChange=false;
		AccessPoint ap;
		boolean wasCaptive;
		synchronized(mLocker)
		{
			ap=GetApOrWarn(bssid,"SetCaptive");
			if (ap!=null)
			{
				wasCaptive=ap.IsCaptive();
				isChange=(isCaptive!=wasCaptive);
				ap.SetIsCaptive(isCaptive,TLocalCacheEffect.ALC_AFFECTS);
			}
		}
		if (isChange)
			NotifyChange("Set captive (should happen only in tests)");
		UpdateCache(ap);
		return isChange;  
	}
	
	
	@Override
	public void OnConnectResponse(TConnType connType,long cnr, AddressRes address, PublicInfoRes publicInfo, LocationRes location) 
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "OnConnectResponse: "+cnr);
		boolean change=false;
		AccessPoint ap;
		boolean connected;
		synchronized(mLocker)
		{
			// The response is applied only while Wi-Fi is connected, only for a Wi-Fi connection,
			// and not for the excluded CNR value.
			if (!IsConnectedToWiFi())
				return;
			if (connType!=TConnType.CNT_WIFI)
				return;
			if (cnr==SERVER_SILLY_LAN_CNR)
				return;
			ap=GetConnectedAccessPointImpl();
			// Each handler reports whether it changed the AP, and the ORed flag decides whether
			// observers are notified.
			change|=ap.SetCnr(cnr);
			change|=ap.HandleAddressRes(address);
			connected=ap.IsConnected();
			change|=ap.HandlePublicInfoRes(publicInfo,connected);
			change|=ap.HandleLocationRes(location);
		}
		if (change)
			NotifyChange("Handled connect response");
		// The cache update and forced sync run after the lock is released, even when nothing
		// changed.
		UpdateCache(ap);
		SyncLocalCache(true);
	}
	
	

	/**
	 * Sets the "verified" flag for the given access point.
	 * This method is not expected to be called by production code.
	 * See {@link AccessPointInternalItf#SetInternetVerified AccessPointInternalItf.SetInternetVerified } 
	 * @param bssid
	 * @param isVerified
	 * @return
	 */
	@Override
	public boolean SetVerifiedForTestsOnly(Bssid bssid,boolean isVerified)
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,BssidActionColonString("SetVerified",bssid)+isVerified);
		AccessPoint ap;
		boolean isChange;
		synchronized(mLocker)
		{
			ap=GetApOrWarn(bssid,"SetVerified");
			if (ap==null)
				return false;
			isChange=(ap.IsInternetVerified()!=isVerified);
			ap.SetInternetVerified(isVerified,TLocalCacheEffect.ALC_AFFECTS);
		}
		if (isChange)
			NotifyChange("Set verified (should happen in tests only)");
		UpdateCache(ap);
		return true;
	}

	
	@Override
	public void ServiceDetector_OnDetectionStarted() 
	{
		AccessPoint ap;
		WfServiceDetectionNotifierItf notifier;
		synchronized(mLocker)
		{
			// A copy is taken so the notifier can use it outside the lock.
			ap=GetConnectedAccessPointImplCopy();
			if (ap==null)
			{
				if (WfLog.mLevel>=2)
					WfLog.Warn(mModule,"ServiceDetector_OnDetectionStarted called while not connected");
				return;
			}
		}
		notifier = mServiceDetector.GetNotifier();
		if (notifier!=null)
			notifier.DetectionStarted(ap);
	}

	
	/**
	 * This method handles Internet detection results. 
	 * @param result
	 */
	@Override
	public void ServiceDetector_OnResult(TServiceDetectorResult result,boolean isCaptive,int testCount,WfOpnConnectNotificationParamsItf opnConnectNotification) 
	{
		AccessPoint ap;
		boolean hasInternet;
		boolean isChange=false;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Got internal service detection result: "+WfTypeStr.TServiceDetectorResult_(result)+",captive="+isCaptive);
		hasInternet=(result==TServiceDetectorResult.WF_SERVICE_INTERNET);
		// The server talker learns the result before the lock is taken and before the connected
		// spot is checked.
		if (mServerTalker!=null)
			mServerTalker.OnInternetTestResult(hasInternet);
		synchronized(mLocker)
		{
			ap=GetConnectedAccessPointImpl();
			if (ap==null)
			{
				if (WfLog.mLevel>=2)
					WfLog.Warn(mModule, "Got service detection results while not connected");
				return;
			}
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, ApMsg(ap,"Internet test result: "+WfTypeStr.TServiceDetectorResult_(result)+",captive="+isCaptive));
			if (hasInternet)
			{
				mConnectedAndHasInternet=true;
				// Only a non-captive spot with Internet marks the tile cache as verified.
				if (!ap.IsCaptive())
					mWiFiTileLocalCache.SetWiFiInternetVerified();
				if (mWiFiController!=null)
					mWiFiController.OnWiFiInternetFound();
			}
			else
			{
				// A failed test may mean the OPN realm rejected the WISPr credentials; see
				// HandleWrongCredentials.
				HandleWrongCredentials(ap,result);
			}
			// The last argument is true only in automatic connection mode.
			isChange|=ap.SetInternetTestResult(result, isCaptive, (mConnMode==TConnMode.WCM_AUTOMATIC) ? true : false);
			if (hasInternet)
				RestartIteration("Found Internet on Wi-Fi");
			HandleOpnNotifParams(ap,hasInternet, opnConnectNotification);
			// Work after the lock uses the copy, so observers never touch the live AP.
			ap=ap.Duplicate();  // clone for use outside the lock
		}
		// Notification, disconnect check, cache update, result notification and forced sync run
		// outside the lock in this order; cache steps are skipped when the result changed nothing.
		if (isChange)
			NotifyChange("Service detector result");
		HandleBadConnectedSpot();
		if (isChange)
			UpdateCache(ap);
		NotifyServiceDetectorResult(ap,hasInternet,isCaptive,testCount);
		if (isChange)
			SyncLocalCache(true);
	}

	
	/**
	 * Only OPN spots are handled: a WISPr login rejection reports wrong credentials, an Internet
	 * result reports correct ones, and any other result returns without notifying. An exception
	 * from the observer is logged and swallowed.
	 */
	private void HandleWrongCredentials(AccessPoint ap,TServiceDetectorResult result)
	{
		boolean wrongCreadentials;
		String realmId;
		WfOpnWifiItf opn=ap.GetOpnDetails();
		if (opn!=null)
		{
			switch(result)
			{
			case WF_SERVICE_WISPR_LOGIN_REJECTED:
				wrongCreadentials=true;
				break;
			case WF_SERVICE_INTERNET:
				wrongCreadentials=false;
				break;
			default:
				// Other results give no information about whether the login attempt was rejected.
				return;
			}
		}
		else
		{
			return;
		}
		if (mOpnRealmLoginObserver!=null)
		{
			realmId=opn.GetRealmId();
			try
			{
				if (WfLog.mLevel>=4)
					WfLog.Debug(mModule, "Notify wrong creds: realm=\""+realmId+"\", wrong="+wrongCreadentials);
				mOpnRealmLoginObserver.OpnRealmLogin_OnWrongCredentials(realmId, wrongCreadentials);
			}
			catch (WfException ex)
			{
				// exceptions raised by the observer must not stop further processing
				if (WfLog.mLevel>=1)
					WfLog.Err(mModule, "HandleWrongCredentials: exception while notifying observer: "+ex.getMessage());
			}
		}
	}
	

	/**
	 * For an OPN spot the parameters are checked in order: WISPr login success, connect failure,
	 * then Internet on an 802.1x WPA2-Enterprise spot, which is also reported as a successful
	 * login.
	 */
	private void HandleOpnNotifParams(AccessPoint ap,boolean hasInternet,WfOpnConnectNotificationParamsItf opnConnectNotifParams)
	{
		if (opnConnectNotifParams==null)
			return;
		if (ap.GetOpnDetails()==null)
			return;
		
		Ssid ssid=ap.GetSsid();
		long time=LocalTime();
		Bssid bssid=ap.GetBssid();
		if (opnConnectNotifParams.WisprLoginSucceeded())
			NotifyOpnLoginSuccessful(time,bssid,ssid);
		else if (opnConnectNotifParams.ConnectFailed())
			NotifyOpnConnectFailed(time,bssid,ssid,opnConnectNotifParams);
		else if (hasInternet)
		{
			if (ap.GetEncMode()==TEncMode.ENC_WPA2_ENTERPRISE)  // an 802.1x connection that has Internet is assumed to have logged in successfully
			{
				NotifyOpnLoginSuccessful(time,bssid,ssid);
			}
		}
	}


	private void NotifyOpnConnectFailed(long time, Bssid bssid, Ssid ssid, WfOpnConnectNotificationParamsItf opnConnectNotifParams)
	{
		OpnConnectFailed notif=new OpnConnectFailed(time,bssid,ssid,opnConnectNotifParams.WisprStatus(),opnConnectNotifParams.FailReason());
		mBehaviorMgr.Notify(notif);
	}


	private void NotifyOpnLoginSuccessful(long time, Bssid bssid, Ssid ssid) 
	{
		OpnLoginSuccessful notif=new OpnLoginSuccessful(time,bssid,ssid);
		mBehaviorMgr.Notify(notif);
	}

	

	/**
	 * This method handles measurements of captive details.
	 * @param loginType
	 * @param redirectLinkDomain
	 * @param redirectLinkParam
	 */
	@Override
	public void ServiceDetector_MeasuredCaptiveDetails(TCaptiveLoginType loginType, String redirectLinkDomain, String redirectLinkParam) 
	{
		AccessPoint ap;
		TCaptiveLoginType prevLoginType;
		boolean isChange;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "MeasuredCaptiveDetails: "+"type="+WfTypeStr.TCaptiveLoginType_(loginType)+",domain="+redirectLinkDomain+",params="+redirectLinkParam);
		// Only a change of login type counts as a change; new redirect domain or parameters alone
		// are stored without notification or cache update.
		synchronized(mLocker)
		{
			ap=GetConnectedAccessPointImpl();
			if (ap==null)
			{
				if (WfLog.mLevel>=2)
					WfLog.Warn(mModule, "MeasuredCaptiveDetails: connected ap is null");
				return;
			}
			prevLoginType=ap.GetLoginType();
			ap.SetMeasuredCaptiveDetails(loginType,redirectLinkDomain,redirectLinkParam);
			isChange=(loginType!=prevLoginType);
		}
		if (!isChange)
			return;
		NotifyChange("Measured captive details");
		UpdateCache(ap);
	}

	
	/**
	 * This method handles WISPr details measured on the connected spot.
	 * @param networkId
	 * @param locName
	 * @param loginUrl
	 * @param abortLoginUrl
	 * @param proxyValues
	 * @param logoffUrl
	 */
	@Override
	public void ServiceDetector_MeasuredWisprDetails(String networkId,String locName,String loginUrl,String abortLoginUrl,TWisprProxyValues proxyValues,String logoffUrl) 
	{
		// The WISPr details are stored and written to the local cache without notifying observers.
		AccessPoint ap;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "MeasuredWisprDetails: "+"net="+networkId+",loc="+locName+",login="+loginUrl+",abort="+abortLoginUrl+",proxy="+WfTypeStr.TWisprProxyValues_(proxyValues)+",logoff="+logoffUrl);
		synchronized(mLocker)
		{
			ap=GetConnectedAccessPointImpl();
			if (ap==null)
			{
				if (WfLog.mLevel>=2)
					WfLog.Warn(mModule, "MeasuredWisprDetails: connected ap is null");
				return;
			}
			ap.SetWisprLocalResults(networkId,locName,loginUrl,abortLoginUrl,proxyValues,logoffUrl);
		}
		UpdateCache(ap);
	}

	
	/**
	 * With this API, the user of the CPM may notify it about periods of degraded service of the given access point.
	 * @param  bssid
	 * @param  isDegraded
	 * @return false if no access point with the given BSSID exists
	 */
	@Override
	public boolean SetDegradedService(Bssid bssid,boolean isDegraded)
	{
		// Returns true for a known BSSID even when the flag was already set; observers are told
		// only on a real change.
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,BssidActionColonString("SetDegradedService(",bssid)+isDegraded+")");
		AccessPoint ap;
		boolean isChange;
		synchronized(mLocker)
		{
			ap=GetApOrWarn(bssid,"SetDegradedService");
			if (ap==null)
				return false;
			isChange=SetDegradedService(ap,isDegraded);
		}
		if (isChange)
			NotifyChange("Degradation changed");
		return true;
	}
	

	/**
	 * Cancels all degraded service bits of all access points. 
	 */
	@Override
	public void ResetDegradedService()
	{
		// Clears the flag on every spot without notifying observers or marking the list for
		// sorting.
		synchronized(mLocker)
		{
			for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
			{
				Map.Entry<Bssid, AccessPoint> entry=iter.next();
				entry.getValue().SetDegradedService(false);
			}
		}
	}	
	

	/**
	 * Sets the user preference of the given access point.
	 * @param bssid
	 * @param value
	 * @return
	 */
	@Override
	public boolean SetUserPreference(Bssid bssid, TUserPreference value)
	{
		// A real change is also stored in the preferencer by DoSetUserPreference, keyed by the AP.
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,BssidActionColonString("SetUserPreference",bssid)+WfTypeStr.TUserPreference_(value));
		AccessPoint ap;
		boolean isChange;
		synchronized(mLocker)
		{
			ap=GetApOrWarn(bssid,"SetUserPreference");
			if (ap==null)
				return false;
			isChange=DoSetUserPreference(ap,value);
		}
		if (isChange)
			NotifyChange("User preference changed");
		return true;
	}
	
	/**
	 * Removing an affinity cancels and restarts the server talker before observers are notified.
	 */
	@Override
	public boolean SetAffinity(Bssid bssid, TAffinity value) 
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,BssidActionColonString("SetAffinity",bssid)+WfTypeStr.TAffinity_(value));
		AccessPoint ap;
		boolean isChange;
		synchronized(mLocker)
		{
			ap=GetApOrWarn(bssid,"SetAffinity");
			if (ap==null)
				return false;
			isChange=DoSetAffinity(ap,value);
		}
		if (isChange)
		{
			if (value==TAffinity.APA_NONE)
				RestartServerTalker("Spot affinity removed");
			NotifyChange("AP affinity changed");
		}
		return true;
	}

	/**
	 * Sets mapping by the client on all non-aged spots. 
	 * @return false if the mapping type is not supported 
	 */
	@Override
	public boolean SetClientMapping(double latitude, double longitude, TMapType mapType) 
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,"SetClientMapping: "+"type="+mapType+", lat="+latitude+",lng="+longitude);
		boolean result;
		
		// Only cell-location mapping is applied; other map types return false without touching any
		// spot.
		if (mapType!=TMapType.MPT_CELL_LOCATION)
		{
			result=false;
			if (WfLog.mLevel>=2)
				WfLog.Warn(mModule, "Client mapping of type "+mapType+" not yet supported");
		}
		else
		{
			synchronized(mLocker)
			{
				for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
				{
					Map.Entry<Bssid, AccessPoint> entry=iter.next();
					AccessPoint ap=entry.getValue();
					// Every non-aged spot, shadowed ones included, receives the same client
					// coordinates.
					if (ap.IsAged())  // no need to map aged APs. 
						continue; 
					ap.SetMapping(TMappingOrigin.MPO_MAPPED_BY_CLIENT,latitude,longitude,mapType,-1);
				}
				result=true;
			}
		}
		return result;
	}	
	
	
	@Override
	public boolean SetPremiumCredentials(String providerName, String userLogin, String password) 
	{
		boolean result,hasCreds,hadCredsBefore,isChange;
		int index;
		StringBuilder sb;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,"SetPremiumCredentials");
		// Credentials count only when login and password are both non-null and non-empty.
		hasCreds=((userLogin!=null) && (password!=null) && (userLogin.length()>0) && (password.length()>0));
		if (!ProviderExists(providerName))
		{
			if (WfLog.mLevel>=1)
				WfLog.Err(mModule, "Provide \""+providerName+"\" does not exist");
			result=false;
		}
		else
		{
			synchronized(mLocker)
			{
				// Example: after adding "A" then "B" the string is "AB"; clearing "A" finds index
				// 0 and removes one character, leaving "B".
				index=mProvidersWithCreds.indexOf(providerName);
				hadCredsBefore=(index>=0);
				sb=new StringBuilder(mProvidersWithCreds); // do not change live value here
				// Returning inside the synchronized block releases the lock; no spot is updated
				// when the credential status did not flip.
				if (hasCreds==hadCredsBefore)
					// no change in provider status wrt credentials. Nothing for us to do now
					return true;
				if (hasCreds)
				{
					sb.append(providerName);
				}
				else
				{
					sb.replace(index,index+providerName.length(),"");  // remove the name from the builder
				}
				mProvidersWithCreds=sb.toString();
				// Every spot whose SSID maps to a premium provider gets its credentials-known flag
				// recomputed from the new string.
				isChange=UpdatePremiumCredsForAllSpots();
			}
			if (isChange)
				NotifyChange("Premium credentials changed");
			result=true;  
		}
		return result;
	}
	
	

	/**
	 * Returns the next connection item, which can be an access point, cellular, "round end", or "connection options exhausted".
	 * @return
	 */
	private ConnPickerItemItf GetNext()
	{
		ConnPickerItemItf nextItem;
		synchronized(mLocker)
		{
			// When Wi-Fi is not allowed, only cellular or a round end can be returned.
			boolean wifiAllowed=mSorter.GetConnectToWiFi();
			if (!wifiAllowed)
			{
				nextItem=GetNextWhenWiFiNotAllowed();
			}
			else
			{
				// Sorting first makes the level-one and level-two scans follow the current
				// priority order.
				SortSpots();
				// prefer the spot that had Internet before a recent disconnection
				AccessPoint preferedAp=GetRecentlyDisconnectedAndHadInternet(); 
				// The remembered spot is offered only if it is still a candidate, has no degraded
				// service and was not dropped by reselection.
				if ((preferedAp!=null) && preferedAp.IsConnectionCandidate() && !preferedAp.DegradedService() && !preferedAp.DisconnectedDueToReselection()) 
				{
					if (WfLog.mLevel>=4)
						WfLog.Debug(mModule, "Returning last connected spot that had Internet");
					nextItem=ConnPickerResult(TConnPickerItemType.ITT_NORMAL_AP,preferedAp);
				}
				else if (mLevelTwoReturned)
				{
					mLevelTwoReturned=false;
					nextItem=AfterRoundEnd();
				}
				else 
				{
					AccessPoint nextAp=GetNextFromLevelOne();
					if (nextAp!=null)
					{
						if (WfLog.mLevel>=4)
							WfLog.Debug(mModule, "Returning Level-one spot");
						nextItem=ConnPickerResult(TConnPickerItemType.ITT_NORMAL_AP,nextAp);
					}
					else if (CellAvailableAndAllowedInThisRound())  // if we reach this branch, all L1 spots were tried by this round.
					{
						if (WfLog.mLevel>=4)
							WfLog.Debug(mModule, "Returning cellular, because all first priority Wi-Fi spots have been tried");
						nextItem=ConnPickerResult(TConnPickerItemType.ITT_CELLULAR);
					}
					else
					{
						// Returns null while cellular is still available this round; otherwise it
						// may reset tried marks, see GetNextFromLevelTwo.
						nextAp=GetNextFromLevelTwo();
						if (nextAp!=null)
						{
							mLevelTwoReturned=true;
							if (WfLog.mLevel>=4)
								WfLog.Debug(mModule, "Returning Level-two spot");
							nextItem=ConnPickerResult(TConnPickerItemType.ITT_UNLIKELY_AP,nextAp);
						}
						else
						{
							nextItem=AfterRoundEnd();
						}
					}
				}
			}
		}
		return nextItem;
	}
	

	/**
	 * Returns the visible spot matching the remembered SSID, type and encryption group if it
	 * disconnected at most 60 seconds ago. Example: disconnected at 100000 ms, asked at 130000 ms
	 * gives 30 s and the spot; asked at 170000 ms gives 70 s and null. The reference is cleared in
	 * both cases.
	 */
	private AccessPoint GetRecentlyDisconnectedAndHadInternet() 
	{
		AccessPoint ap;
		AccessPointShared sharedData;
		long now,disconnectedTime;
		if (mRecentlyDisconnectedAndHadInternet==null)
			ap=null;
		else
		{
			sharedData=mRecentlyDisconnectedAndHadInternet;
			ap=FindByShared(sharedData.mSsid,sharedData.mType,sharedData.mEncMode,true);
			if (ap!=null)
			{
				now=LocalTime();
				disconnectedTime=sharedData.mDisconnectedTime;
				if ((now-disconnectedTime)>DISCONNECT_PREFERENCE_PERIOD)
					ap=null;
			}
			mRecentlyDisconnectedAndHadInternet=null;  // one chance only for coming back to the previous spot
		}
		return ap;
	}

	
	/**
	 * With Wi-Fi disallowed, cellular is returned if it may be used in this round; otherwise the
	 * round ends.
	 */
	private ConnPickerItemItf GetNextWhenWiFiNotAllowed()
	{
		ConnPickerItemItf nextItem;
		if (CellAvailableAndAllowedInThisRound())
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "GetNext: Returning cellular, because Wi-Fi not allowed");
			nextItem=ConnPickerResult(TConnPickerItemType.ITT_CELLULAR);
		}
		else
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "GetNext: Both Wi-Fi and cell are not allowed");
			nextItem=AfterRoundEnd();
		}
		return nextItem;
	}

	/**
	 * Ending a round makes cellular eligible again. Exhausted is reported when Wi-Fi is disallowed
	 * or the last level-two spot has been handed out; otherwise a plain round end lets the caller
	 * start another round.
	 */
	private ConnPickerItemItf AfterRoundEnd() 
	{
		ConnPickerItemItf nextItem;
		mCellReturned=false;
		boolean wifiAllowed=mSorter.GetConnectToWiFi();
		if (!wifiAllowed || mAllLevelTwoTried)
		{
			if (mWiFiController!=null)
				mWiFiController.OnWifiOptionsExhausted();
			nextItem=ConnPickerResult(TConnPickerItemType.ITT_CONNECTION_OPTIONS_EXHAUSTED);
		}
		else
			nextItem=ConnPickerResult(TConnPickerItemType.ITT_ROUND_END);
		return nextItem;
	}

	

	/**
	 * Resets the internal marks on all access points, such that they can be tried again. 
	 */
	@Override
	public void RestartIteration(String reason)
	{
		// Clears tried marks on spots of all levels, subject to the captive preference rules in
		// DoMarkSpotsAsNotTried, and lets cellular be returned again.
		synchronized(mLocker)
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "RestartIteration: "+reason);
			MarkSpotsAsNotTried(TApLevelFilter.ALV_ALL_LEVELS,reason);
			mCellReturned=false;
		}
	}

	
	@Override
	public void SetConnectionMode(TConnMode connMode,AccessPointItf accessPoint) 
	{
		boolean isAutomatic;
		boolean internetAlreadyDetected;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,BeaconActionString("SetConnectionMode: "+connMode,ApToBeacon(accessPoint)));
		// The mode is written without taking the lock; the service detector is told whether the
		// given spot already showed Internet.
		mConnMode=connMode;
		isAutomatic=(connMode==TConnMode.WCM_AUTOMATIC);
		internetAlreadyDetected=(accessPoint!=null) && (accessPoint.GetLastServiceDetectorResult()==TServiceDetectorResult.WF_SERVICE_INTERNET);
		mServiceDetector.OnConnectionMode(isAutomatic,internetAlreadyDetected);
	}


	@Override
	public TConnMode GetConnectionMode()
	{
		return mConnMode;
	}


	@Override
	public TConnFilter GetConnFilter()
	{
		return mSorter.GetConnFilter();
	}
	

	@Override
	public boolean InitiatingWifiConnection(BeaconItf beacon) 
	{
		boolean result=false;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, BeaconActionString("InitiatingWifiConnection: ",beacon));
		// A null beacon or BSSID is rejected, and a null SSID is replaced, before any state
		// changes.
		BeaconItf safeBeacon=SafeBeacon(beacon);
		if (safeBeacon!=null)
		{
			synchronized(mLocker)
			{
				mAssociatingBeacon=safeBeacon;
				if (IsConnectedToWiFi())
				{
					// Starting a connection to the network already connected is refused and the
					// associating beacon is cleared.
					if (AssociatingBeaconAlreadyConnected())
					{
						mAssociatingBeacon=null;
						if (WfLog.mLevel>=2)
							WfLog.Warn(mModule, "InitiatingWifiConnection called for an already connected spot");
						return false;
					}
					// When switching away from a connected spot, the disconnect is expected;
					// SetWiFiDisconnected will then move on to association.
					mExpectingWiFiDisconnection=true;
					RestartConnectionPhaseTimeout("Disconnecting",DISCONNECTION_TIMEOUT,TConnType.CNT_WIFI);
				}
				else
				{
					mWifiConnectPhase=TWifiConnectPhase.WCP_ASSOCIATING;
					RestartConnectionPhaseTimeout("Wi-Fi associate",ASSOCIATE_TIMEOUT,TConnType.CNT_WIFI);
				}
			}
			result=true;
		}
		return result;
	}
	

	/**
	 * The BSSID is not compared, so a different BSSID of the connected network with the same type,
	 * exact encryption mode and SSID also counts as already connected.
	 */
	private boolean AssociatingBeaconAlreadyConnected()
	{
		// true if the associating beacon matches the connected spot by type, encryption and SSID
		boolean result=false;
		AccessPoint connectedAp;
		if ((mConnectedBssid!=null) && (mAssociatingBeacon!=null))
		{
			connectedAp=GetConnectedAccessPointImpl();
			if ((connectedAp!=null) && (mAssociatingBeacon.GetType()==connectedAp.GetType()) && (mAssociatingBeacon.GetEncMode()==connectedAp.GetEncMode()))
			{
				Ssid connectedSsid=connectedAp.GetSsid();
				Ssid associateSsid=mAssociatingBeacon.GetSsid();
				result=connectedSsid.equals(associateSsid);
			}
		}
		return result;
	}


	@Override
	public boolean SetAssociateResult(BeaconItf beacon, boolean success)  
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, BeaconActionString("SetAssociateResult: "+success,beacon));
		BeaconItf safeBeacon=SafeBeacon(beacon);
		// Returns false only when SafeBeacon rejects the beacon; otherwise the result is applied
		// and true is returned.
		return (safeBeacon==null) ? false : DoSetAssociateResult(safeBeacon,success);
	}
	

	private boolean DoSetAssociateResult(BeaconItf beacon,boolean success)
	{
		Bssid bssid=beacon.GetBssid();
		AccessPoint ap;
		synchronized(mLocker)
		{
			mExpectingWiFiDisconnection=false;
			// The spot is found or created from the beacon, so a result for a spot missing from
			// the scan is still recorded.
			ap=GetOrCreateAccessPoint(beacon);
			ap.SetAlreadyTried(true);
			mAssociatingBeacon=null;
			if (success)
			{
				// A successful association moves to DHCP with a 30 second timeout; the spot is
				// marked connected now so later reports find it.
				mWifiConnectPhase=TWifiConnectPhase.WCP_OBTAINING_IP;
				SetConnected(bssid);
				RestartConnectionPhaseTimeout("DHCP",DHCP_TIMEOUT,TConnType.CNT_WIFI);  // transition to DHCP
			}
			else
			{
				mWifiConnectPhase=TWifiConnectPhase.WCP_DISCONNECTED;
				ap.SetAlreadyTried(true);
				ap.SetLastAttemptFailed(true);
				ap.SetAssociateFailure();
				// The Wi-Fi timeout is cleared only if it belongs to Wi-Fi; a pending cell timeout
				// is left running.
				UnsetConnectionPhaseTimeout("Wi-Fi association failed",TConnType.CNT_WIFI);
			}
		}
		NotifyChange("Associate result reported");
		HandleBadConnectedSpot();  
		return true;
	}
	
	
	@Override
	public boolean SetDhcpResult(BeaconItf beacon, boolean success,Traffic wifiTotalTraffic,Traffic wefiOwnTraffic) 
	{
		BeaconItf safeBeacon=SafeBeacon(beacon);
		return (safeBeacon==null) ? false : DoSetDhcpResult(safeBeacon,success,wifiTotalTraffic,wefiOwnTraffic);
	}
	
	
	private boolean DoSetDhcpResult(BeaconItf beacon,boolean success,Traffic wifiTotalTraffic,Traffic wefiOwnTraffic)
	{
		Bssid bssid=beacon.GetBssid();
		AccessPoint ap;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, BeaconActionString("SetDhcpResult: "+success,beacon));
		synchronized(mLocker)
		{
			// Both outcomes clear the expected-disconnect flag, the associating beacon and the
			// Wi-Fi phase timeout.
			ap=GetOrCreateAccessPoint(beacon);
			mHasWiFiIpConnection=success;
			mExpectingWiFiDisconnection=false;
			mAssociatingBeacon=null;
			UnsetConnectionPhaseTimeout(success ? "DHCP succeeded" : "DHCP failed",TConnType.CNT_WIFI);
			if (success)
			{
				mWifiConnectPhase=TWifiConnectPhase.WCP_CONNECTED_AND_HAS_IP;
				SetConnected(bssid);
			}
			else
			{
				ap.SetAlreadyTried(true);
				ap.SetLastAttemptFailed(true);
				ap.SetDhcpFailure();
			}
		}
		// The behavior manager is told about the new connection, with traffic counters, only on
		// success.
		if (success)
		{
			AccessPointItf apItf=ap;
			WiFiNetworkConnected notif=new WiFiNetworkConnected(LocalTime(),apItf,wifiTotalTraffic,wefiOwnTraffic);
			mBehaviorMgr.Notify(notif);
		}
		NotifyChange("DHCP result reported");
		HandleBadConnectedSpot();
		// The broadcaster is told only after a successful DHCP, and it is optional.
		if (success && mConnectionChangeBroadcaster!=null)
			mConnectionChangeBroadcaster.ConnectionChanged(ApMsg(ap,"Got IP address"));
		return true;
	}
	
	

	@Override
	public void SetWiFiDisconnected()
	{
		boolean isChange,isConnectionBroadcastNeeded;
		boolean hadWiFiIpConnection;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,"*** SetWiFiDisconnected");
		// The tile cache is told before the lock is taken.
		mWiFiTileLocalCache.SetWiFiDisconnected();
		isConnectionBroadcastNeeded=false;
		synchronized(mLocker)
		{
			isChange=(mConnectedBssid!=null);
			// The spot's disconnection time is recorded while it is still connected; the flag says
			// whether this disconnect came from our own switch.
			MarkDisconnectedSpot(mExpectingWiFiDisconnection);
			// An expected disconnect is the first step of a switch, so the phase moves to
			// associating with a 12 second timeout instead of ending.
			if (mExpectingWiFiDisconnection)
			{
				mExpectingWiFiDisconnection=false;
				mWifiConnectPhase=TWifiConnectPhase.WCP_ASSOCIATING;
				RestartConnectionPhaseTimeout("Wi-Fi association",ASSOCIATE_TIMEOUT,TConnType.CNT_WIFI);
			}
			else 
			{
				mAssociatingBeacon=null;
				mWifiConnectPhase=TWifiConnectPhase.WCP_DISCONNECTED;
				UnsetConnectionPhaseTimeout("Wi-Fi disconnected",TConnType.CNT_WIFI);
			}
			mConnectedAndHasInternet=false;
			// Clearing the BSSID resets every spot's connected flag and recomputes shadowing.
			SetConnected(null);  
			hadWiFiIpConnection=mHasWiFiIpConnection;
			mHasWiFiIpConnection=false;
			// A connection change is broadcast only if the disconnected Wi-Fi had an IP address.
			if (hadWiFiIpConnection && mConnectionChangeBroadcaster!=null)
				isConnectionBroadcastNeeded=true;
		}
		if (isConnectionBroadcastNeeded)
			mConnectionChangeBroadcaster.ConnectionChanged("Wi-Fi disconnected");
		if (isChange)
			NotifyChange("Wi-Fi disconnected");
		return;
	}
	
	
	/**
	 * Gets the access point currently connected.
	 * Return null if no Wi-Fi network is currently connected.
	 * @return
	 */
	@Override
	public AccessPointItf GetConnectedAccessPoint()
	{
		// The BSSID is read before GetAccessPointByBssid takes the lock; the result is a copy, or
		// null when disconnected or shadowed.
		return GetAccessPointByBssid(mConnectedBssid);
	}
	
	
	/** 
	 * Gets a copy of an access point object by its BSSID.
	 * Retuns null if there is no AP with the given BSSID.
	 * @param bssid
	 * @return
	 */
	@Override
	public AccessPointItf GetAccessPointByBssid(Bssid bssid)
	{
		synchronized(mLocker)
		{
			AccessPoint ap=GetAndCloneAccessPointImpl(bssid);
			return ap;
		}
	}
	
	
	
	/**
	 * Records the user's response to the premium disclaimer of the given access point.
	 * @param bssid
	 * @param isAccepted
	 * @return
	 */
	@Override
	public boolean SetPremiumDisclaimerResponse(Bssid bssid,boolean isAccepted)  
	{
		AccessPoint ap;
		boolean result;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,"SetPremiumDisclaimerResponse");
		result=false;
		// A null BSSID, an unknown spot or a shadowed spot returns false without notifying.
		if (bssid!=null)
		{
			synchronized(mLocker)
			{
				ap=mAccessPoints.get(bssid);
				if (ap==null)
					return false;
				if (ap.IsShadowed())
					return false;
				ap.SetPremiumDisclaimerResponse(isAccepted);
			}
			NotifyChange("Premium disclaimer response");
			result=true;
		}
		return result;
	}

	
	@Override
	public boolean SetNonPublicDisclaimerResponse(Bssid bssid,boolean isAccepted) 
	{
		AccessPoint ap;
		boolean result;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,"SetNonPublicDisclaimerResponse");
		result=false;
		if (bssid!=null)
		{
			synchronized(mLocker)
			{
				ap=mAccessPoints.get(bssid);
				if (ap==null)
					return false;
				if (ap.IsShadowed())
					return false;
				ap.SetNonPublicDisclaimerResponse(isAccepted);
			}
			NotifyChange("Non public disclaimer response");
			result=true;
		}
		return result;
	}
	

	/**
	 * Returns true if a visible spot with the given identity parameters exists.
	 * @param type
	 * @param ssid
	 * @param encMode
	 * @return
	 */
	@Override
	public boolean IsSeen(TBeaconType type,Ssid ssid,TEncMode encMode)
	{
		AccessPoint ap;
		boolean result=true;
		synchronized(mLocker)
		{
			// Matches by SSID, beacon type and encryption group, and only among visible spots.
			ap=FindByShared(ssid, type, encMode, true);
			if (ap==null)
				result=false;
		}
		return result;
	}
	

	@Override
	public Bssid GetBssidOf(TBeaconType type, Ssid ssid, TEncMode encMode)
	{
		Bssid bssid;
		AccessPoint ap;
		synchronized(mLocker)
		{
			// With several matching visible spots, the first one in map iteration order wins.
			ap=FindByShared(ssid,type,encMode,true);
			if (ap!=null)
				bssid=ap.GetBssid();
			else
				bssid=null;
		}
		return bssid;
	}
	
	
	/**
	 * Return null if the given combination is not found.
	 */
	@Override
	public AccessPointItf GetAccessPointOf(TBeaconType type,Ssid ssid,TEncMode encMode)
	{
		AccessPoint ap;
		synchronized(mLocker)
		{
			ap=FindByShared(ssid,type,encMode,true);
			// A copy is returned so the caller cannot change the live spot.
			if (ap!=null)
				ap=ap.Duplicate();
		}
		return ap;
	}	

	
	/**
	 * Invoked when the sorter parameters have changed. 
	 */
	@Override
	public void AccessPointSorter_OnParamsChanged() 
	{
		// Does nothing until a Wi-Fi controller is set; then tried marks are cleared, the
		// controller hears of a fresh candidate and observers are notified.
		if (mWiFiController!=null)
		{
			RestartIteration("AP Sorter parameters have changed");
			mWiFiController.OnFreshWifiCandidate();
			NotifyChange("Sorter parameters changed");
		}
	} 
	

	/**
	 * Returns reference to the AP hash map.
	 */
	@Override
	public HashMap<Bssid,AccessPoint> AccessPointSorter_GetAccessPointMap() 
	{
		// The live map is returned, not a copy; during PrioritizeNetworks this is the temporary
		// map.
		return mAccessPoints;
	}
	
	

	private ApMgr(ApMgrObserverItf observer,WfConfigItf config,ScannerItf scanner,WfWiFiTileLocalCache wifiTileLocalCache,BehaviorMgrItf behaviorMgr,TConnMode connMode, CriticalLocker criticalLocker)
	{
		mNumScansSinceWiFiOn=0;
		mConnMode=TConnMode.WCM_AUTOMATIC;
		mWifiConnectPhase=TWifiConnectPhase.WCP_DISCONNECTED;
		mConnectingTo=TConnType.CNT_LAN;
		mNeedsSorting=true;
		mAllLevelTwoTried=false;
		mLevelTwoReturned=false;
		this.mObserver=observer;
		this.mConfig=config;
		this.mScanner=scanner;
		this.mWiFiTileLocalCache=wifiTileLocalCache;
		this.mProvidersWithCreds="";
		mBehaviorMgr=behaviorMgr;
		// The connection mode passed by the caller replaces the default set above.
		mConnMode=connMode;
		mLocker = criticalLocker;
		WfCellMgrItf cellMgrItf=CoreFactory.GetCellMgr();
		// The cell manager comes from the factory and is upcast, because the concrete type is
		// needed by the shadower and by SetCommunityManager.
		mCellMgr=WfCellMgr.UpCast(cellMgrItf);  // obtain the real object rather than the interface
	}
	
	
	private void Construct(String wefiRootDir,WfCacheConfigItf cacheConfig) throws WfException
	{
		mAccessPoints=CreateAccessPointHashMap();
		mInsteadOfNullSsid=Ssid.FromString("?Unavilable name?");
		mApList=CreateAccessPointList();
		mLocalCache=ApCache.Create(wefiRootDir, cacheConfig);
		boolean enableComCache=cacheConfig.EnableCommunityCache();
		// Without the community cache mCommunityCache stays null, and every user checks for that.
		if (enableComCache)
		{
			mCommunityCache=CommunityCacheMgr.CreateAndOpen(wefiRootDir,cacheConfig,mConfig);
			mCommunityCache.RegisterObserver(this);
		}
		mConfigWrapper=WfConfigWrapper.Create(mConfig);
		mPreferencer=AccessPointPreferencer.Create();
		mPremiumResolver=mConfigWrapper.GetPremiumResolver();
		// The white list needs mConfigWrapper, created above.
		InitWhiteList();
		// The sorter gets this object as both its map supplier and observer; the shadower needs
		// the sorter and the cell manager.
		mSorter=AccessPointSorter.Create(mConfig,this,this);
		mShadower=AccessPointShadower.Create(mCellMgr,mSorter);
		mWiFiAvailablity=WfWiFiAvailability.Create();
		// May pass null when the community cache is disabled.
		mCellMgr.SetCommunityManager(mCommunityCache);
		mRssiChange=WfRssiChange.Create();
	}
	
	
	/**
	 * Cancels the current exchange and starts a new one with no platform data; mServerTalker must
	 * be set before this runs.
	 */
	private void RestartServerTalker(String reasonForDebug)
	{
		WfUnknownItf platformData=null;
		mServerTalker.Cancel(reasonForDebug);
		mServerTalker.StartTalking(platformData,reasonForDebug);
	}
	

	private AccessPoint GetAndCloneAccessPointImpl(Bssid bssid)
	{
		AccessPoint ap=GetAccessPointImpl(bssid);
		return (ap==null) ? null : ap.Duplicate();
	}
	
	
	/**
	 * Retrieves the access point with the given BSSID. Returns null if there is none, or if it is shadowed.
	 * @param bssid
	 * @return
	 */
	private AccessPoint GetAccessPointImpl(Bssid bssid)
	{
		// Shadowed spots are hidden from callers of this lookup, unlike GetApOrWarn and the direct
		// map reads.
		AccessPoint ap;
		if (bssid==null)
			ap=null;
		else
		{
			ap=mAccessPoints.get(bssid);
			if (ap==null)
				ap=null;
			else if (ap.IsShadowed())
				ap=null;
		}
		return ap;
	}
	

	/**
	 * Records the disconnect time and, if the spot had Internet, keeps its shared data for
	 * GetNext. A disconnect from our own switch is marked so GetNext does not return to that spot.
	 */
	private void MarkDisconnectedSpot(boolean dueToReselection)
	{
		AccessPoint connectedAp=GetConnectedAccessPointImpl();
		if (connectedAp!=null)
		{
			connectedAp.SetDisconnectionTime(LocalTime());
			if (mConnectedAndHasInternet)
				mRecentlyDisconnectedAndHadInternet=connectedAp.GetSharedData();  // keep the shared data, since the AP itself might be gone at retrieve time
			if (dueToReselection)
				connectedAp.SetDisconnectedDueToReselection(true);
		}
	}
	

	private AccessPoint GetConnectedAccessPointImpl()
	{
		return GetAccessPointImpl(mConnectedBssid);
	}

	private AccessPoint GetConnectedAccessPointImplCopy()
	{
		return GetAndCloneAccessPointImpl(mConnectedBssid);
	}
	

	/**
	 * Reads the white list from configuration and adds its elements into the white list manager. 
	 */
	private void InitWhiteList()
	{
		mWhiteListMgr=WhiteListMgr.Create();
		try
		{
			ArrayList<WfStringAdapter> list=mConfigWrapper.GetWhiteList();
			// If reading the list fails, the manager stays empty and no spot is white-listed.
			mWhiteListMgr.Add(list);
		}
		catch (WfException ex)
		{
			if (WfLog.mLevel>=2)
				WfLog.Warn(mModule,"Failed to initialize white list: "+ex.toString());
		}
	}
	

	/**
	 * Filters the sorted list by the three flags and returns copies, so callers on other threads
	 * never hold live spots.
	 */
	private ArrayList<AccessPointItf> GetAccessPoints(TShadowedFlag shadowedFlag,TAgedFlag agedFlag,TAdHocFlag adhocFlag)
	{
		ArrayList<AccessPointItf> accessPoints;
		boolean includeShadowed,includeAged,includeAdhoc;
		AccessPoint ap;
		AccessPoint clone;
		AccessPointItf apItf;
		includeShadowed=(shadowedFlag==TShadowedFlag.INCLUDE_SHADOWED);
		includeAged=(agedFlag==TAgedFlag.INCLUDE_AGED);
		includeAdhoc=(adhocFlag==TAdHocFlag.INCLUDE_ADHOC);
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Got access point list request: shadowed="+includeShadowed+", aged="+includeAged+", adhoc="+includeAdhoc);
		synchronized(mLocker)
		{
			accessPoints=new ArrayList<AccessPointItf>();
			// NumSpotsInList sorts before counting, so the copies come out in priority order.
			int size=NumSpotsInList();
			if (WfLog.mLevel>=5)
				WfLog.Noise(mModule, "Returning spot(s):");
			for (int i=0;i<size;i++)
			{
				ap=mApList.get(i);
				if (!includeAged && ap.IsAged())
					continue;
				if (!includeShadowed && ap.IsShadowed())
					continue;
				if (!includeAdhoc && ap.IsAdHoc())
					continue;
				clone=ap.Duplicate();
				apItf=clone;  // explicit upcast
				accessPoints.add(apItf); 
				if (WfLog.mLevel>=5)
					WfLog.Noise(mModule, " "+i+". "+GetApString(ap));
			}
			if (WfLog.mLevel>=5)
				WfLog.Noise(mModule, "Number of spots returned: "+accessPoints.size());
		}
		return accessPoints;
	}
	
	

	/**
	 * Clears lost-alternative and last-attempt-failed marks on every spot; used when the Wi-Fi
	 * card leaves the on state.
	 */
	private void MarkAllAsAlternative() 
	{
		Map.Entry<Bssid,AccessPoint> entry;
		AccessPoint ap;
		for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
		{
			entry = iter.next();
			ap = entry.getValue();
			ap.SetLostAlternativeConnectionStatus(false);
			ap.SetLastAttemptFailed(false);
		}
	}

	

	private static String GetApString(AccessPoint ap)
	{
		Ssid ssid=ap.GetSsid();
		Bssid bssid=ap.GetBssid();
		String sSsid=ssid.toString();
		String sBssid=bssid.toString();
		return "bssid = " + sBssid + ", ssid = " + sSsid;
	}

	
	private static String BssidString(Bssid bssid)
	{
		return (bssid==null) ? "<null>" : bssid.toString();
	}

	
	private static String BssidMsg(Bssid bssid,String msg)
	{
		StringBuilder sb=new StringBuilder(msg);
		sb.append(": ");
		sb.append(BssidString(bssid));
		return sb.toString();
	}

	
	/**
	 * Builds log text of the form "(>) action(bssid,ssid)"; the BSSID and SSID must not be null.
	 */
	private static String BssidSsidActionString(String action,Bssid bssid,Ssid ssid)
	{
		StringBuilder sb=new StringBuilder(mActionPrefix);
		sb.append(action);
		sb.append("(").append(bssid.toString()).append(",").append(ssid.toString()).append(")");
		String s=sb.toString();
		return s;
	}
	

	private static String BssidActionString(String action,Bssid bssid)
	{
		StringBuilder sb=new StringBuilder(mActionPrefix);
		sb.append(action);
		sb.append("(").append(bssid.toString()).append(")");
		String s=sb.toString();
		return s;
	}

	
	private static String BssidActionColonString(String action,Bssid bssid)
	{
		StringBuilder sb=new StringBuilder(BssidActionString(action,bssid));
		sb.append(": ");
		String s=sb.toString();
		return s;
	}


	private static String BeaconActionString(String action,BeaconItf beacon)
	{
		StringBuilder sb=new StringBuilder(mActionPrefix);
		Bssid bssid;
		Ssid ssid;
		TEncMode encMode;
		TBeaconType type;

		sb.append(action);
		if (beacon==null)
		{
			sb.append(" (null)");
		}
		else
		{
			bssid=beacon.GetBssid();
			ssid=beacon.GetSsid();
			encMode=beacon.GetEncMode();
			type=beacon.GetType();
			sb.append(" (bssid=").append(BssidOrNullString(bssid)).append(",ssid=").append(SsidOrNullString(ssid)).append(",enc=").append(encMode).append(",type=").append(type).append(")");
		}
		String s=sb.toString();
		return s;
	}


	private static String ActionString(String msg)
	{
		return mActionPrefix+msg;
	}
	
	
	private static String ApMsg(AccessPoint ap, String msg)
	{
		return AccessPoint.ApMsg(ap, msg);
	}


	/**
	 * Unlike GetAccessPointImpl this returns shadowed spots too; a missing BSSID is logged as a
	 * warning.
	 */
	private AccessPoint GetApOrWarn(Bssid bssid, String caller)
	{
		AccessPoint ap=mAccessPoints.get(bssid);
		if (ap==null)
		{
			StringBuilder sb=new StringBuilder(caller);
			sb.append(": No AP found for BSSID");
			if (WfLog.mLevel>=2)
				WfLog.Warn(mModule, BssidMsg(bssid,sb.toString()));
		}
		return ap;
	}


	/**
	 * Returns a connection picker item. A chosen Wi-Fi spot is replaced by cellular, 
	 * if cellular is available in this round and is not worse than the spot.
	 * @param type
	 * @param ap
	 * @return
	 */
	private ConnPickerItemItf ConnPickerResult(TConnPickerItemType type,AccessPoint ap)
	{
		ConnPickerItemItf pickerItem;
		
		// Example: chosen spot quality 50, cell quality 50, cell allowed and unused this round;
		// IsBetterThanCellular is false, so cellular replaces the spot.
		if ((ap!=null) && !IsBetterThanCellular(ap) && CellAvailableAndAllowedInThisRound())
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Returning cellular. It has better quality ("+mCellMgr.GetCellQuality()+") than chosen Wi-Fi ("+ap.GetWiFiQuality()+ApMsg(ap,"")+")");
			type=TConnPickerItemType.ITT_CELLULAR;
			ap=null;
		}
		AccessPointItf apItf=ap;
		ConnPickerItem item;
		if (type==TConnPickerItemType.ITT_CELLULAR)
		{
			// Handing out cellular tells the Wi-Fi controller that Wi-Fi options are exhausted.
			if (mWiFiController!=null)
				mWiFiController.OnWifiOptionsExhausted();
			WfCellItf cellData=mCellMgr.GetCellData();
			item=ConnPickerItem.Create(type,cellData);
		}
		else
		{
			item=ConnPickerItem.Create(type,apItf);
		}
		LogConnPickerItem(type,ap);
		pickerItem=item;
		return pickerItem;
	}

	
	private void LogConnPickerItem(TConnPickerItemType type, AccessPoint ap) 
	{
		if (WfLog.mLevel>=4)
		{
			StringBuilder sb=new StringBuilder("GetNext: ");
			sb.append(TConnPickerItemType2String(type));
			if (ap!=null)
			{
				sb.append(", ").append(ap.toString());
			}
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, sb.toString());
		}
	}

	/**
	 * Maps picker item types to short log words; any other value logs as "unknwon".
	 */
	private static String TConnPickerItemType2String(TConnPickerItemType type)
	{
		String s;
		switch(type)
		{
			case ITT_CELLULAR:
				s="cellular";
				break;
			case ITT_CONNECTION_OPTIONS_EXHAUSTED:
				s="exhausted";
				break;
			case ITT_NORMAL_AP:
				s="normal";
				break;
			case ITT_ROUND_END:
				s="round end";
				break;
			case ITT_UNLIKELY_AP:
				s="unlikely";
				break;
			default:
				s="unknwon";
				break;
		}
		return s;
	}

	/**
	 * Returns false only if cellular was not yet returned, is allowed, has packet data, 
	 * and its quality is at least that of the given Wi-Fi spot.
	 * @param ap
	 * @return
	 */
	private boolean IsBetterThanCellular(AccessPoint ap)
	{
		// Example: with cellular allowed, unused this round and with packet data, cell 60 against
		// Wi-Fi 70 gives true, while cell 70 against Wi-Fi 70 gives false.
		boolean result;
		if (mCellReturned)
			result=true;
		else if (!mSorter.GetConnectToCellular())
			result=true;
		else if (!mCellMgr.IsPacketDataAvailable())
			result=true;
		else
			result=(mCellMgr.GetCellQuality()<ap.GetWiFiQuality());
		return result;
	}
	

	private ConnPickerItemItf ConnPickerResult(TConnPickerItemType type)
	{
		AccessPoint nullAp=null; 
		return ConnPickerResult(type,nullAp);
	}

	/**
	 * Returns the first level-one AP which was not yet attempted for connection, or null if there is none.
	 */
	private AccessPoint GetNextFromLevelOne()
	{
		// The first untried level-one spot in sorted order, so the best remaining one.
		int size=NumSpotsInList();
		AccessPoint ap;
		for (int i=0;i<size;i++)
		{
			ap=mApList.get(i);
			if (ap.IsLevelOneSpot() && !ap.AlreadyTried())
				return ap;
		}
		return null;
	}
	

	private AccessPoint GetNextFromLevelTwo()
	{
		AccessPoint last;
		AccessPoint result;
		// While cellular is still available this round, level-two spots wait.
		if (CellAvailableAndAllowedInThisRound())
			result=null;
		else
		{
			last=FindLevelTwoAndCheckIfItIsLast();  
			// When fewer than two untried level-two spots were found, every level is unmarked for
			// the next round; otherwise only level-one spots are, so they are tried again before
			// the next level-two spot.
			MarkSpotsAsNotTried((mAllLevelTwoTried) ? TApLevelFilter.ALV_ALL_LEVELS : TApLevelFilter.ALV_LEVEL_ONE_ONLY,"GetNextFromLevelTwo");  
			// Unmark all spots if all level-two spots were tried, otherwise only level-one spots.
			result=last;
		}
		return result;
	}
	

	/**
	 * Cellular is offered only if allowed by the sorter, not yet returned this round, outside the
	 * bad window and with packet data; the packet data query is skipped when an earlier check
	 * fails.
	 */
	private boolean CellAvailableAndAllowedInThisRound()
	{
		boolean cellAllowed;
		boolean result;
		cellAllowed=mSorter.GetConnectToCellular();
		result=(cellAllowed && !mCellReturned && !IsCellBad());
		if (result)
			result=mCellMgr.IsPacketDataAvailable();
		return result;
	}

	
	/**
	 * Example: window ends at 900000 ms; at 600000 ms cell is bad, at 900000 ms it is not. Zero
	 * turns the check off.
	 */
	private boolean IsCellBad()
	{
		long now;
		boolean bad=false;
		if (mCellIsBadUntil!=0)
		{
			now=LocalTime();
			bad=(now<mCellIsBadUntil);
		}
		return bad;
	}
	

	/**
	 * Remember that this method has side-effects, i.e. it sets the instance property if ALL 
	 * encountered Level-two APs are tried.
	 * @return
	 */
	private AccessPoint FindLevelTwoAndCheckIfItIsLast()
	{
		// Returns the first untried level-two spot in sorted order, or null. The flag ends true
		// when zero or one untried spot exists and false when the loop finds a second one.
		// Example: untried spots B and D in that order return B with the flag false; only D
		// untried returns D with the flag true.
		AccessPoint tmp;
		AccessPoint last;
		AccessPoint result;

		last=null;
		mAllLevelTwoTried=true; 
		int size=NumSpotsInList();
		for (int i=0;i<size;i++)
		{
			tmp=mApList.get(i);
			if (tmp.IsLevelTwoSpot() && !tmp.AlreadyTried())
			{
				if (last!=null)
				{
					result=last;
					mAllLevelTwoTried=false;  // more than one untried spot exists
					break; // not last			
				}
				last=tmp;
			}
		}
		if (last==null)  // we did not find a non-tried spot
			result=null;
		else
		{
			result=last;
		}
		return result;		
	}
	

	/**
	 * Clears the "already tried" marks of spots in order to allow them be returned once more
	 * by GetNext. 
	 */
	private void MarkSpotsAsNotTried(TApLevelFilter levelFilter,String reason)
	{
		// Reads the sign-in and accept-terms preferences, each counting only when both detect and
		// connect are enabled; a read failure leaves both false. The preferences are closed in
		// every case.
		WfPreferencesItf prefs;
		boolean connectSignIn=false;
		boolean connectAcceptTerms=false;
		
		prefs=null;
		try
		{
			prefs=mConfigWrapper.GetPreferencesConfig();
			prefs.Open();
			connectSignIn=(prefs.GetSignInDetect() && prefs.GetSignInConnect());
			connectAcceptTerms=(prefs.GetAcceptTermsDetect() && prefs.GetAcceptTermsConnect());
		}
		catch (WfException ex)
		{
			// preferences that could not be read remain false
		}
		finally
		{
			if (prefs!=null) 
				prefs.Close();
		}
		DoMarkSpotsAsNotTried(levelFilter, connectSignIn, connectAcceptTerms,reason);
	}
	
	
	private void DoMarkSpotsAsNotTried(TApLevelFilter levelFilter,boolean connectSignIn,boolean connectAcceptTerms,String reason) 
	{
		boolean secondAttemptAllowed,onlyLevelOne;
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Marking spots as not tried: "+reason+",filter="+levelFilter+",signin="+connectSignIn+",accept="+connectAcceptTerms);
		int size=NumSpotsInList();
		AccessPoint ap;
		onlyLevelOne=(levelFilter==TApLevelFilter.ALV_LEVEL_ONE_ONLY);
		for (int i=0;i<size;i++)
		{
			ap=mApList.get(i);
			if (onlyLevelOne && !ap.IsLevelOneSpot())
				continue;
			secondAttemptAllowed=true;
			// A captive spot whose access was measured locally and that is not open captive is
			// unmarked only if the preference matching its login type allows connecting.
			if (ap.IsCaptive() && ap.IsAccessMeasuredLocally() && !ap.IsOpenCaptive())
			{
				if (ap.IsLoginTypeAcceptTerms())
				{
					if (!connectAcceptTerms)
						secondAttemptAllowed=false;
				}
				else
				{
					if (!connectSignIn)
						secondAttemptAllowed=false;
				}
			}
			if (secondAttemptAllowed)
				ap.SetAlreadyTried(false);
		}
	}
	

	/**
	 * Handle a single ApRes. Exceptions are thrown in cases of invalid input parameters. 
	 * @param res
	 * @return true if the access point changed
	 * @throws WfException
	 */
	private boolean HandleApRes(ApRes res) throws WfException
	{
		// Resolves the spot by the BSSID in the record and applies the topology data; a
		// check-category value of 1 also marks the spot through MarkAsSpocByServer. The spot is
		// written to the local cache in each successful case.
		int checkCategory;
		ScanResInfo scanRes;
		Bssid bssid; 
		AccessPoint ap;
		boolean isChange;
		if (res==null)
			throw new WfException("ApRes is null");
		scanRes=res.getScanRes();
		if (scanRes==null)
			throw new WfException("scanRes is null");
		bssid=WeFiHesConv.HessianToBssid(scanRes.getBssid());
		if (bssid==null)
			throw new WfException("bssid is null");
		ap=mAccessPoints.get(bssid);
		if (ap==null)
			throw new WfException("Could not find AP with bssid "+bssid.toString());
		checkCategory=res.getCheckCategory();
		if (checkCategory==1)
			ap.MarkAsSpocByServer(true);
		isChange=ap.HandleTopology(res);
		UpdateCache(ap);
		return isChange;
	}


	/**
	 * The behavior manager is told first, then the optional detection notifier receives the spot's
	 * last stored result and the test count.
	 */
	private void NotifyServiceDetectorResult(AccessPoint ap,boolean hasInternet,boolean isCaptive,int testCount) 
	{
		// Notifies the behavior manager and the service detection notifier about the test result.
		NotifyInternetFailureToBehaviorMgr(ap,hasInternet,isCaptive);
		WfServiceDetectionNotifierItf notifier=mServiceDetector.GetNotifier();
		if (notifier!=null)
		{
			TServiceDetectorResult result=ap.GetLastServiceDetectorResult();
			if (WfLog.mLevel>=4)
				WfLog.Debug("SvcDtct", ApMsg(ap,"(in ApMgr) NotifyResult: result = "+result+",count="+testCount));
			AccessPointItf apItf=ap;
			notifier.DetectionResults(apItf,result,testCount);
		}
	}


	
	private void NotifyInternetFailureToBehaviorMgr(AccessPoint ap,boolean hasInternet,boolean isCaptive) 
	{
		long localTime=LocalTime();
		CnrEventInternetVerificationResult notif=new CnrEventInternetVerificationResult(localTime,ap.GetCnr(),ap.GetBssid(),ap.GetSsid(),hasInternet,isCaptive);
		mBehaviorMgr.Notify(notif);
	}


	/**
	 * The spot's update flags are read, passed to the local cache, and then reset through
	 * OnLocalCacheUpdated; a null AP is ignored.
	 */
	private void UpdateCache(AccessPoint ap)
	{
		int flags;
		AccessPointItf apItf;
		if (ap!=null) 
		{
			apItf=ap;
			flags=ap.GetLocalCacheUpdateFlags();
			mLocalCache.UpdateAp(apItf,flags);
			ap.OnLocalCacheUpdated();
		}
	}
	

	/**
	 * A spot with the same BSSID but a different SSID, encryption group or type does not count as
	 * a match; it is merged from the beacon instead, which updates that same map entry's shared
	 * data.
	 */
	private AccessPoint GetOrCreateAccessPoint(BeaconItf beacon)
	{
		Bssid bssid;
		AccessPoint ap;
		boolean boolResult;
		BeaconItf apAsBeacon;
		bssid=beacon.GetBssid();
		ap=mAccessPoints.get(bssid);
		if (ap!=null)
		{
			apAsBeacon=ap;
			boolResult=BeaconsBelongToSameAccessPoint(beacon,apAsBeacon);
			if (boolResult==true)
			{
				ap.ResetAge();
				ap.SetProfileStatus(beacon.GetProfileStatus());
			}
			else
			{
				ap=null;
			}
		}
		if (ap==null)  
			ap=CreateSpotWhichWasNotInScan(beacon);  // no matching spot exists, so create one
		// Clearing the flag makes the spot's preference group be computed again.
		ap.SetGroupCalculated(false);
		return ap;	
	}
	
	
	/**
	 * Encryption modes are compared by group, so two modes in the same group still match.
	 */
	private static boolean BeaconsBelongToSameAccessPoint(BeaconItf b1,BeaconItf b2)
	{
		Bssid bssid1,bssid2;
		int encMode1,encMode2;
		Ssid ssid1,ssid2;
		TBeaconType type1,type2;
		
		boolean same=false;
		
		bssid1=b1.GetBssid();
		bssid2=b2.GetBssid();
		if (bssid1.equals(bssid2))
		{	
			ssid1=b1.GetSsid();
			ssid2=b2.GetSsid();
			if (ssid1.equals(ssid2))
			{
				encMode1=WfCoreType.EncModeGroup(b1.GetEncMode());
				encMode2=WfCoreType.EncModeGroup(b2.GetEncMode());
				if (encMode1==encMode2)
				{
					type1=b1.GetType();
					type2=b2.GetType();
					if (type1==type2)
						same=true;
				}
			}
		}
		return same;
	}



	/**
	 * Merges the single beacon with the connected-spot reason, which skips aging, availability and
	 * reselection, then reads the spot back from the map.
	 */
	private AccessPoint CreateSpotWhichWasNotInScan(BeaconItf beacon)
	{
		ArrayList<BeaconItf> beaconList;
		AccessPoint ap;
		Bssid bssid;
		
		beaconList=new ArrayList<BeaconItf>(1);
		BeaconItf beaconItf=beacon;
		beaconList.add(beaconItf);
		MergeScanResults(beaconList,TMergeReason.MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN,TScanTrigger.STR_GENERAL);
		bssid=beacon.GetBssid();
		ap=mAccessPoints.get(bssid);
		return ap;
	}
	
	
	private ConnPickerItemItf MergeScanResults(ArrayList<BeaconItf> scanList,TMergeReason mergeReason,TScanTrigger trigger)
	{
		ConnPickerItemItf nextConnection;
	   	// Only a normal scan moves the scan timestamp and ages every spot first.
	   	if (mergeReason==TMergeReason.MGR_NORMAL_SCAN)   
	   	{
	   		UpdateLastScanTime();
	   		PreMerge();
	   	}
    	IncorporateScanResults(scanList,mergeReason);
    	mNeedsSorting=true;
    	nextConnection=PostMerge(mergeReason,trigger);
	   	// Re-applying the connected BSSID has effect only when it differs from the stored one;
	   	// with the same BSSID the connected flags are left as they are.
	   	SetConnected(mConnectedBssid); 
	   	return nextConnection;
	}

	 
	private void UpdateLastScanTime()
	{
		mLastScanTimestamp=LocalTime();
	}

	
	private void SetApSpecificData(BeaconItf beaconItf,AccessPoint ap)
	{
		int rssi_dBm;
		long timeStamp;
		rssi_dBm=beaconItf.GetRssi_dBm();
		// The scan timestamp, not the beacon's own time, is stored with the RSSI.
		timeStamp=mLastScanTimestamp;
		ap.SetRssi_dBm(rssi_dBm, timeStamp);
	}
	
	
	/**
	 * Note: Invalid beacons are not reported by exceptions, but rather by log messages.
	 * @param scanList
	 * @param mergeReason
	 */
	private void IncorporateScanResults(ArrayList<BeaconItf> scanList, TMergeReason mergeReason)
	{
		BeaconItf beacon;
		int size=0;
		boolean cellularAvailable=mCellMgr.IsPacketDataAvailable();
		// The external-profile flag is recomputed only by normal scans; other merges can only set
		// it.
		if (mergeReason==TMergeReason.MGR_NORMAL_SCAN)
			mSpotWithExternalProfileSeen=false;
		if (scanList!=null)
			size=scanList.size();
		for (int i=0;i<size;i++)
		{
			beacon=scanList.get(i);
			IncorporateOneBeacon(beacon,cellularAvailable);
		}
	}
	

	/**
	 * Rejects beacons with null BSSID or unknown type through the log; otherwise the spot is
	 * created or merged and marked as seen in the last scan.
	 */
	private void IncorporateOneBeacon(BeaconItf beacon,boolean cellularAvailable)			
	{
		BeaconItf safeBeacon;
		AccessPoint ap;
		Bssid bssid;
		TProfileStatus profile;
		safeBeacon=SafeBeacon(beacon);
		if (safeBeacon!=null)
		{
			bssid=safeBeacon.GetBssid();
			if (bssid==null)
			{
				if (WfLog.mLevel>=1)
					WfLog.Err(mModule, Beacon.BeaconMsg("Null BSSID is ignored",safeBeacon));
			}
			else if (safeBeacon.GetType()==TBeaconType.WF_BEACON_UNKNOWN)
			{
				if (WfLog.mLevel>=1)
					WfLog.Err(mModule, Beacon.BeaconMsg("Unknown beacon type",safeBeacon));
			}
			else
			{
				ap=mAccessPoints.get(bssid);
				if (ap==null)
				{
					if (WfLog.mLevel>=4)
						WfLog.Debug(mModule, BeaconLog(safeBeacon,"New spot: "));
					ap=NewAccessPoint(safeBeacon);
				}
				else
				{
					if (WfLog.mLevel>=5)
						WfLog.Noise(mModule, BeaconLog(safeBeacon,"Merging:  "));
					MergeOneBeacon(safeBeacon,ap);
				}
				ap.SetSeenOnLastScan(true);
				profile=ap.GetProfileStatus();
				// A profile not created here, or one of unknown origin, marks an external profile
				// as seen.
				if ((profile==TProfileStatus.PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI) || (profile==TProfileStatus.PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT))
					mSpotWithExternalProfileSeen=true;
			}
		}
	}
	

	/**
	 * Called before use, in order to ensure the beacon fields are not null.
	 */
	private BeaconItf SafeBeacon(BeaconItf beacon)
	{
		BeaconItf safeBeacon;
		Ssid ssid;
		Bssid bssid;
	
		if (beacon==null)
		{
			if (WfLog.mLevel>=1)
				WfLog.Err(mModule, "Got a NULL beacon. Ignoring.");
			safeBeacon=null;
		}
		else
		{
			bssid=beacon.GetBssid();
			if (bssid==null)
			{
				if (WfLog.mLevel>=1)
					WfLog.Err(mModule, "Got beacon with NULL BSSID. Ignoring.");
				safeBeacon=null;
			}
			else
			{
				ssid=beacon.GetSsid();
				if (ssid==null)
				{
					// A null SSID gets a new beacon with the placeholder SSID and the same type,
					// BSSID, encryption, RSSI, profile status and third-party info.
					Beacon safe=Beacon.Create(beacon.GetType(), beacon.GetBssid(), mInsteadOfNullSsid, beacon.GetEncMode(), beacon.GetRssi_dBm(), beacon.GetProfileStatus());
					safe.Set3rdPartyInfo(beacon.Get3rdPartyInfo());
					BeaconItf safeItf=safe;
					safeBeacon=safeItf;
				}
				else
				{
					safeBeacon=beacon;
				}
			}
		}
		return safeBeacon;
	}
	

	/**
	 * Merge a scan result beacon into the existing, previously recorded, access point object.
	 * Note that the incoming beacon and the existing AP object must be both non-null.
	 * @param beacon
	 * @param ap
	 */
	private void MergeOneBeacon(BeaconItf beacon,AccessPoint ap)
	{
		Wf3rdPartyInfoItf info;
		SetApSpecificData(beacon, ap);
		if (IsFreshRssi(ap))
		{
			// For normal scans PreMerge has already added one to the age. A spot seen fresh every
			// scan goes 0 to 1 and back to 0; one that missed a scan reaches 2 and has its group
			// recalculated.
			if (ap.GetAge()>1)
				ap.SetGroupCalculated(false);
			ap.ResetAge();
		}
		// A beacon whose SSID, type, exact encryption or profile presence differs gets new shared
		// data, persistent data restored from it and, for new shared data, a new shared opaque.
		if (IsSharedDataModified(beacon,ap))
		{
			boolean sharedDataCreatedNow=SetSharedData(ap,beacon);
			info=beacon.Get3rdPartyInfo();  
			RestoreApPersistentData(ap,info);	 // only after the shared data was updated
			if (sharedDataCreatedNow)
				CreateSharedOpaque(beacon,ap);
		}
	}
	

	
	/**
	 * Decides if the RSSI of the access point should be considered fresh. 
	 * It is considered stale only if every relevant limit set by SetInvalidRssiParams 
	 * (number of repeats, time since the last change) is exceeded.
	 * If the RSSI is not fresh, the caller must not reset the age of the access point object. 
	 */
	private boolean IsFreshRssi(AccessPoint ap)
	{
		boolean fresh=true;
		long runningMilli;
		boolean numRepeatsIsRelevant=(mMaxSameRssiRepeats>0);
		boolean timeIsRelevant=(mMaxSameRssiMilli>0);
		// Example with 3 repeats and 60000 ms: 5 repeats with the last change 90 s before the scan
		// is stale, 30 s is fresh, and 2 repeats is fresh regardless of time. With only the time
		// limit set, freshness depends on the time alone.
		if ((numRepeatsIsRelevant || timeIsRelevant) && (!numRepeatsIsRelevant || (ap.GetSameRssiRepeats()>mMaxSameRssiRepeats)))
		{
			fresh=false;
			if (timeIsRelevant)
			{
				runningMilli=mLastScanTimestamp-ap.GetLastRssiChangeTime();			
				if (runningMilli<=mMaxSameRssiMilli)
					fresh=true;
			}
		}
		return fresh;
	}

			
	private static String BeaconLog(BeaconItf beacon,String msg)
	{
		return msg+" "+BeaconString(beacon);
	}

	private static String BeaconString(BeaconItf beacon)
	{
		String s;
		Bssid bssid;
		Ssid ssid;
		if (beacon==null)
			s="<null>";
		else
		{
			StringBuilder sb=new StringBuilder("");
			bssid=beacon.GetBssid();
			ssid=beacon.GetSsid();
			sb.append("bssid=").append(bssid.toString());
			sb.append(",ssid=").append(ssid.toString());
			s=sb.toString();
		}
		return s;
	}
	

	/**
	 * Sorts the AP list using the sorter function. 
	 */
	private void SortSpots()
	{
		synchronized(mLocker)
		{
			// The order is rebuilt only after a merge or a notification set the flag.
			if (mNeedsSorting)
			{
				mApList=mSorter.Order();
				mNeedsSorting=false;
			}
		}
	}
	
	
	private void SetShadowingAndRecalculateQuality()
	{
		mShadower.SetShadowingAndRecalculateQuality(mAccessPoints);
	}
	

	
	/**
	 * Builds the spot in order: RSSI, shared data, persistent data, opaques, then insertion into
	 * the map, so the opaques and cache restore see complete data.
	 */
	private AccessPoint NewAccessPoint(BeaconItf beacon)
	{
		Bssid bssid;
		AccessPoint ap;
		Wf3rdPartyInfoItf info;
		bssid=beacon.GetBssid();
		ap=AccessPoint.Create(bssid);
		SetApSpecificData(beacon, ap);
		boolean sharedDataCreatedNow=SetSharedData(ap,beacon);
		info=beacon.Get3rdPartyInfo();
		RestoreApPersistentData(ap,info);
		CreateOpaques(beacon,ap,sharedDataCreatedNow);
		InsertApIntoHash(ap);
		// A new connection candidate tells the Wi-Fi controller, if one is set.
		if (ap.IsConnectionCandidate() && mWiFiController!=null)
			mWiFiController.OnFreshWifiCandidate();
		return ap;		
	}
	
	
	private void RestoreApPersistentData(AccessPoint ap,Wf3rdPartyInfoItf info)
	{
		// User preference, white list, premium status, then cached details.
		RestoreUserPreference(ap,info);
		SetWhiteList(ap);
		SetPremium(ap);
		RestoreDetailsFromCache(ap);
	}
	
	

	private void InsertApIntoHash(AccessPoint ap)
	{
		Bssid bssid;
		bssid=ap.GetBssid();
		mAccessPoints.put(bssid, ap);
	}
	
	/**
	 * Historic quality is reset before restoring; the community cache is read before the local
	 * one. Quality is recomputed against current cell data only for a visible spot.
	 */
	private void RestoreDetailsFromCache(AccessPoint ap)
	{
		boolean restored;
		ap.ResetHistoricQuality();
		restored=false;
		restored|=RestoreFromCommunityCache(ap);
		restored|=RestoreFromLocalCache(ap);
		if (restored)
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Found in cache: "+ApMsg(ap,ap.CacheStringForDebug()));
		}
		if (ap.IsVisible())
		{
			ap.RecalculateQuality(mCellMgr.GetCellData());
		}
	}

	
	private boolean RestoreFromCommunityCache(AccessPoint ap)
	{
		boolean found;
		MutableAccessPointItf mutableAp=ap;
		found=false;
		if (mCommunityCache!=null)
		{
			found=mCommunityCache.RestoreDetails(mutableAp);
			if (found)
			{
				if (WfLog.mLevel>=4)
					WfLog.Debug(mModule, ApMsg(ap,"Found comm cache info"));
			}
		}
		return found;
	}

	
	private boolean RestoreFromLocalCache(AccessPoint ap)
	{
		boolean found;
		MutableAccessPointItf mutableAp=ap;
		found=mLocalCache.RestoreDetails(mutableAp);
		if (found)
		{
			// A local cache hit is recorded as a cache type on the spot.
			ap.AddCacheType(TCacheType.CTP_LOCAL);
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, ApMsg(ap,"Found local cache info"));
		}
		return found;
	}

	
	private void CreateOpaques(BeaconItf beacon, AccessPoint ap,boolean needSharedOpaque)
	{
		// The shared opaque is created only with new shared data, since existing shared data
		// already has one; the BSSID opaque is created for each new spot.
		if (needSharedOpaque)
			CreateSharedOpaque(beacon,ap);
		CreateBssidSpecificOpaque(beacon, ap);
	}


	private void CreateBssidSpecificOpaque(BeaconItf beacon, AccessPoint ap)
	{
		Bssid bssid;
		WfUnknownItf platformSpecificData;
		WfUnknownItf opaque;
		if (mObserver!=null)
		{
			bssid=ap.GetBssid();
			platformSpecificData=beacon.GetPlatformSpecificData();
			opaque=mObserver.ApMgr_CreateBssidSpecificOpaque(bssid,platformSpecificData);
			ap.SetBssidSpecificOpaque(opaque);
		}
	}


	/**
	 * The opaque is stored on the shared object, so every spot sharing it sees the same value.
	 */
	private void CreateSharedOpaque(BeaconItf beacon, AccessPoint ap)
	{
		WfUnknownItf platformSpecificData;
		AccessPointShared shared;
		if (mObserver!=null)
		{
			shared=ap.GetSharedData();
			platformSpecificData=beacon.GetPlatformSpecificData();
			shared.mPlatformSpecificOpaque=mObserver.ApMgr_CreateSharedOpaque(shared.mType,shared.mSsid,shared.mEncMode,platformSpecificData);
		}
	}
	
	
	
	private void RestoreUserPreference(AccessPoint ap,Wf3rdPartyInfoItf info)
	{
		AccessPointItf apItf;
		WfSpotPreferenceItf pref;
		TUserPreference userPref;
		TAffinity affinity;

		apItf=ap;
		pref=mPreferencer.GetSpotPreference(apItf);
		userPref=TUserPreference.UPRF_NONE;
		affinity=TAffinity.APA_NONE;
		// Affinity from third-party info wins; the stored preference's affinity is used only when
		// the info gives none.
		if (info!=null)
			affinity=info.GetAffinity(); 
		if (pref!=null)
		{
			userPref=pref.GetUserPreference();
			if (affinity==TAffinity.APA_NONE) 
				affinity=pref.GetAffinity(); 
		}
		// a spot with a profile is not kept blocked
		if (ap.HasProfile()) 
			if (userPref==TUserPreference.UPRF_BLACKLIST)
			{
				if (WfLog.mLevel>=4)
					WfLog.Debug(mModule, ApMsg(ap,"Removing block because profile was found"));
				userPref=TUserPreference.UPRF_NONE;
				mPreferencer.SetUserPreferenceByAp(apItf,userPref);
			}
		ap.SetUserPreference(userPref);
		ap.SetAffinity(affinity);
		ap.Set3rdPartyInfo(info);
	}

	private void SetWhiteList(AccessPoint ap)
	{
		Ssid ssid;
		boolean foundInWhiteList;
		ssid=ap.GetSsid();
		foundInWhiteList=mWhiteListMgr.IsIncluded(ssid); 
		ap.SetInWhiteList(foundInWhiteList);
	}
	
	/**
	 * A spot is premium when its SSID resolves to a provider.
	 */
	private void SetPremium(AccessPoint ap)
	{
		Ssid ssid;
		WfPremiumProviderItf provider;
		ssid=ap.GetSsid();
		provider=mPremiumResolver.GetProvider(ssid);
		ap.SetPremium(provider!=null);
	}

	
	/**
	 * Sets the pointers to shared data, either existing or new. 
	 * @param ap
	 * @param beacon
	 * @return true if the shared data was created now
	 */
	private boolean SetSharedData(AccessPoint ap,BeaconItf beacon)
	{
		// Shared data is looked up among all spots, visible or not, by SSID, type and encryption
		// group; a miss creates it. The profile status is then copied from the beacon.
		AccessPointShared sharedData;
		Ssid ssid;
		boolean createdNow;
		TEncMode encMode;
		
		createdNow=false;
		TBeaconType type=beacon.GetType();
		ssid=beacon.GetSsid();
		encMode=beacon.GetEncMode();
		sharedData=FindSharedData(ssid,type,encMode);  
		if (sharedData==null)
		{
			sharedData=CreateSharedData(beacon);
			createdNow=true;
		}
		
		ap.SetSharedData(sharedData);
		if (!createdNow)  // the data is complete for a new shared item
		{
			// Reused shared data takes the beacon's exact encryption mode, and the spot is flagged
			// as one of several with this SSID.
			sharedData.mEncMode=encMode;  // shared data is matched by encryption group, so the exact mode may change
			ap.SetIsMultipleSsid();
		}
		DoSetProfileStatus(ap,beacon.GetProfileStatus());
		return createdNow;
	}
	
	
	/**
	 * Returns true only when the status actually changed.
	 */
	private boolean DoSetProfileStatus(AccessPoint ap,TProfileStatus profileStatus) 
	{
		boolean isChange=false;
		if (ap.GetProfileStatus()!=profileStatus)
		{
			ap.SetProfileStatus(profileStatus);
			isChange=true;
		}
		return isChange;
	}

	private boolean SetDegradedService(AccessPoint ap,boolean value) 
	{
		boolean prev,changed;
		prev=ap.DegradedService();
		changed=(prev!=value);
		if (changed)
			ap.SetDegradedService(value);
		return changed;
	}

	/**
	 * The preferencer is written only on a change, so repeated identical calls do not store
	 * anything.
	 */
	private boolean DoSetUserPreference(AccessPoint ap,TUserPreference value) 
	{
		TUserPreference prev;
		boolean changed;
		prev=ap.GetUserPreference();
		changed=(prev!=value);
		ap.SetUserPreference(value);
		if (changed)
		{
			AccessPointItf apItf=ap;
			mPreferencer.SetUserPreferenceByAp(apItf,value);
		}
		return changed;
	}

	
	private boolean DoSetAffinity(AccessPoint ap,TAffinity value)
	{
		TAffinity prev;
		boolean changed;
		prev=ap.GetAffinity();
		changed=(prev!=value);
		ap.SetAffinity(value);
		if (changed)
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Change affinity: "+prev+"-->"+value+": "+GetApString(ap));
			AccessPointItf apItf=ap;
			mPreferencer.SetAffinity(apItf,value);
		}
		return changed;
	}
	
	
	private AccessPointShared CreateSharedData(BeaconItf beacon)
	{
		AccessPointShared shared;
		shared=AccessPointShared.Create();
		shared.mSsid=beacon.GetSsid();
		shared.mEncMode=beacon.GetEncMode();
		shared.mType=beacon.GetType();
		return shared;
	}
	
	
	/**
	 * Compares exact encryption, not the group, plus SSID, type and profile presence; a difference
	 * is logged as a warning.
	 */
	private boolean IsSharedDataModified(BeaconItf beacon, AccessPoint ap)
	{
		Ssid ssid;
		Bssid bssid;
		boolean modified;
		TEncMode encMode;
		TBeaconType beaconType;
		boolean hasProfile;
		
		ssid=beacon.GetSsid();
		beaconType=beacon.GetType();
		encMode=beacon.GetEncMode();
		hasProfile=beacon.HasProfile();
		
		AccessPointShared shared=ap.GetSharedData();
		Ssid sharedSsid=shared.mSsid;
		modified=!(sharedSsid.equals(ssid) && shared.mType==beaconType && shared.mEncMode==encMode && ap.HasProfile()==hasProfile);
		if (modified)
		{
			bssid=beacon.GetBssid();
			if (WfLog.mLevel>=2)
				WfLog.Warn(mModule, "Shared data for AP "+bssid.toString()+" is modified from "+SharedDataLog(ap)+" to "+SharedDataLog(beacon));
		}
		return modified;
	}
	

	private static String SharedDataLog(BeaconItf beacon)
	{
		Ssid ssid;
		String s;
		if (beacon==null)
			s="NULL";
		else
		{
			ssid=beacon.GetSsid();
			s="("+ssid.toString()+","+beacon.GetEncMode()+","+beacon.HasProfile()+")";
		}
		return s;
	}
	

	private static String SharedDataLog(AccessPoint ap)
	{
		BeaconItf beacon=ap;
		return SharedDataLog(beacon);
	}
	
	
	private AccessPointShared FindSharedData(Ssid ssid,TBeaconType type,TEncMode encMode)
	{
		AccessPoint ap;
		AccessPointShared shared;
		ap=FindByShared(ssid, type, encMode, false); 
		shared=(ap!=null) ? ap.GetSharedData() : null;
		return shared;
	}
	
	

	/**
	 * Linear scan of the map in iteration order; a null SSID returns null. Encryption is compared
	 * by group, and onlyVisible skips spots that are not visible.
	 */
	private AccessPoint FindByShared(Ssid ssid, TBeaconType type, TEncMode encMode, boolean onlyVisible) 
	{
		AccessPoint value;
		AccessPointShared shared;
		Ssid sharedSsid;
		if (ssid==null)
			return null;
		for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
		{
			Map.Entry<Bssid,AccessPoint> entry=iter.next();
			value = entry.getValue();
			shared=value.GetSharedData();
			sharedSsid = shared.mSsid;
			int encModeGroup=WfCoreType.EncModeGroup(encMode);
			if (sharedSsid.equals(ssid) && shared.mType==type && shared.GetEncModeGroup()==encModeGroup)
			{
				if (onlyVisible)
				{
					if (!value.IsVisible())
						continue;
				}
				return value;
			}
		}
		return null;
	}


	/**
	 * Before a normal scan's beacons are merged, every spot ages by one, is marked unseen and has
	 * its real-time quality reset.
	 */
	private void PreMerge()
	{
		for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
		{
			Map.Entry<Bssid, AccessPoint> entry=iter.next();
			AccessPoint ap=entry.getValue();
			ap.IncreaseAge();
			ap.SetSeenOnLastScan(false);
			ap.ResetRealTimeQuality();		
		}
	}
	
	
	private ConnPickerItemItf PostMerge(TMergeReason mergeReason,TScanTrigger trigger)
	{
		boolean cellAvailable;
		boolean isSpocRelevant;
		ConnPickerItemItf nextItem=null;
		
	   	// Shadowing and quality are recomputed for every merge reason.
	   	SetShadowingAndRecalculateQuality();
	   	if (mergeReason!=TMergeReason.MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN)
	   	{
		   	cellAvailable=mCellMgr.IsPacketDataAvailable();  
			WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator();
			// Home visibility and availability are rebuilt from scratch during the loop, except
			// for the connected-spot-not-seen merge, which keeps the old values.
			mHomeSpotVisible=false;
			mWiFiAvailablity.Reset();
			isSpocRelevant=IsSpocRelevant();
			while (iter.hasNext())
			{
				PostMergeAccessPoint(iter,cellAvailable,trigger,isSpocRelevant,mergeReason); 
			}
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Availabilty spots: "+mWiFiAvailablity.GetContributorsForDebug());
		}
	   	// Reselection is considered only after a normal scan.
	   	if (mergeReason==TMergeReason.MGR_NORMAL_SCAN)  // reselection is recommended only after a normal scan
	   	{
	   		nextItem=ReselectionRecommandation(mergeReason);
	   	}
	   	if (WfLog.mLevel>=4)
	   		WfLog.Debug(mModule, "Reselection: suggesting "+ConnPickerItemString(nextItem));
	   	return nextItem;
	}


	private static String ConnPickerItemString(ConnPickerItemItf item)
	{
		return (item==null) ? "none" : item.toString();
	}


	/**
	 * Returns the suggested connection if reselection is allowed and required, otherwise null.
	 * @param mergeReason
	 * @return
	 */
	private ConnPickerItemItf ReselectionRecommandation(TMergeReason mergeReason)
	{
		// Calling GetNext has side effects on the round (level-two flags, tried marks, the
		// remembered spot), even when the suggestion is then dropped.
		ConnPickerItemItf retVal=null;
		if (ConditionsAllowReselection(mergeReason))
		{
			retVal=GetNext();
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Reselection: GetNext returned "+ConnPickerItemString(retVal));
			if (!IsReselectionRequired(retVal))
				retVal=null;
		}
		return retVal;
	}


	/**
	 * @param suggestion
	 * @return true if switching to the suggested connection is required
	 */
	private boolean IsReselectionRequired(ConnPickerItemItf suggestion)
	{
		// Returns true when nothing is connected, when the connected Wi-Fi was tested without
		// Internet, or when the suggestion beats the current connection by at least the
		// reselection gap. Round-end and exhausted items return false after logging.
		TConnPickerItemType type;
		int suggestedScore,connectedScore,gap,requiredGap;
		boolean internetEitherFoundOrNotYetTested,result;
		AccessPointItf suggestedAp;
		
		type=suggestion.GetType();
		switch(type)
		{
			case ITT_NORMAL_AP:
				// fallthrough
			case ITT_UNLIKELY_AP:
				suggestedAp=suggestion.GetAccessPoint();
				suggestedScore=suggestedAp.GetWiFiQuality();
				break;
			case ITT_CELLULAR:
				suggestedScore=mCellMgr.GetCellQuality();
				break;
			case ITT_CONNECTION_OPTIONS_EXHAUSTED:
				HandleConnectionOptionExhausted();
				return false;
			case ITT_ROUND_END:
				HandleRoundEnd();
				return false;
			default:
				if (WfLog.mLevel>=1)
					WfLog.Err(mModule,"Unknown connection picker type: "+type);
				return false;  
		}
		internetEitherFoundOrNotYetTested=true; // we have initial value
		if (IsConnectedToWiFi())
		{
			AccessPoint connected=GetConnectedAccessPointImpl();
			connectedScore=connected.GetWiFiQuality();
			TServiceDetectorResult tDtctrRslt = connected.GetLastServiceDetectorResult();
			if (tDtctrRslt!=TServiceDetectorResult.WF_SERVICE_INTERNET && 
					tDtctrRslt!=TServiceDetectorResult.WF_SERVICE_NOT_TESTED)
			{
				internetEitherFoundOrNotYetTested=false;  // current spot was tested and has no Internet
			}
		}
		else if (mCellMgr.IsCellConnected())
		{
			connectedScore=mCellMgr.GetCellQuality();
		}
		else
		{
		 	if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Reselection: No current connection");
		  	return true;
		}
		// Example: suggested 80, connected 60 gives a gap of 20; with a required gap of 15
		// reselection is required, with 25 it is not.
		gap=suggestedScore-connectedScore;   
		requiredGap=WfApQuality.GetReselectionGap();
		if (WfLog.mLevel>=4) 
			WfLog.Debug(mModule, "Reselection: suggested="+suggestedScore+",connected="+connectedScore+",gap="+gap+'/'+requiredGap);
		if (!internetEitherFoundOrNotYetTested)
		{
			if (WfLog.mLevel>=4) 
				WfLog.Debug(mModule, "Reselection: Current spot has no Internet");
			result=true;
		}
		else if (gap>=requiredGap)
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Reselection: Found a much better connection");
			result=true;
		}
		else
		{
			result=false;
		}
		return result;
	}


	private void HandleRoundEnd() 
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Round end");
	}


	private void HandleConnectionOptionExhausted() 
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Connection options exhausted");
	}


	/**
	 * @param mergeReason
	 * @return true if conditions allow reselection
	 */
	private boolean ConditionsAllowReselection(TMergeReason mergeReason)
	{
		boolean result,minTimePassed,screenStateAllowsReselection,wifiStateAllowsReselection,trafficPreventsConnection;
		boolean connectedFlag;
		long timeNow,timePassed,rxThreshold,averagedRx;
		result=false;
		timeNow=LocalTime();
		// With no phase timeout armed the start is zero, so the elapsed time is the whole local
		// time and the minimum counts as passed.
		timePassed=(timeNow-mConnectionPhaseStart);
		minTimePassed=(timePassed>=mConnectionPhaseTimeout);
		rxThreshold=WfApQuality.mRxThresholdBps;
		averagedRx=mBehaviorMgr.GetAverageRxBps();
		connectedFlag=((mConnectedBssid!=null) || mCellMgr.IsCellConnected());
		// A connection with average receive traffic above the threshold, or unknown (-1), blocks
		// reselection.
		trafficPreventsConnection=(connectedFlag && ((averagedRx==-1) || (averagedRx>rxThreshold)));  // unknown traffic also prevents reselection
		// An expired phase timeout is reported here as a failed association or DHCP, even when
		// reselection is then refused.
		if (minTimePassed && (mConnectionPhaseStart!=0))
			OnWifiConnectingPhaseTimeout();
		screenStateAllowsReselection=ScreenStateAllowsReselection();
		wifiStateAllowsReselection=WifiStateAllowsReselection();  
		if ((mergeReason==TMergeReason.MGR_NORMAL_SCAN) && 
			screenStateAllowsReselection &&
			wifiStateAllowsReselection &&
			(mConnMode==TConnMode.WCM_AUTOMATIC) &&
			minTimePassed && 
			!mExpectingWiFiDisconnection &&
			!trafficPreventsConnection)
		{
			result=true;
		}
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Reselection: ConditionsAllowReselection returning "+result+". init="+mExpectingWiFiDisconnection+TimeLimitLog(timePassed)+",reason="+mergeReason+",screenAllows="+screenStateAllowsReselection+",wifiAllows="+wifiStateAllowsReselection+",connMode="+mConnMode+",rx="+averagedRx+"/"+rxThreshold);
		return result;
	}


	/**
	 * Reselection is blocked while the screen is off and during the first 6 seconds after a screen
	 * switch. Example: screen on at 0 ms, check at 4000 ms gives false; at 7000 ms gives true.
	 */
	private boolean ScreenStateAllowsReselection()
	{
		boolean result;
		long timeSinceScreenOn,now;
		TScreenState screenState;
		WfSystemStateMgrItf systemStateMgr=CoreFactory.GetSystemStateMgr();
		screenState=systemStateMgr.GetScreenState();
		result=false;
		if (screenState!=TScreenState.SST_SCREEN_OFF)
		{
			timeSinceScreenOn=systemStateMgr.GetLastScreenSwitchLocalTime();
			now=LocalTime();
			result=((now-timeSinceScreenOn)>=SUSPEND_RESELCTION_AFTER_SCREEN_ON);
		}
		return result;
	}

	
	/**
	 * With the card off reselection is allowed; otherwise 10 seconds must have passed since the
	 * last Wi-Fi switch.
	 */
	private boolean WifiStateAllowsReselection()
	{
		boolean result;
		long timeSinceWifiSwitch,now;
		TWiFiCardState wifiCardState;
		WfSystemStateMgrItf systemStateMgr=CoreFactory.GetSystemStateMgr();
		wifiCardState=systemStateMgr.GetWiFiCardState();
		result=true;
		if (wifiCardState!=TWiFiCardState.WCD_SWITCHED_OFF)
		{
			timeSinceWifiSwitch=systemStateMgr.GetLastWifiSwitchLocalTime();
			now=LocalTime();
			result=((now-timeSinceWifiSwitch)>=SUSPEND_RESELCTION_AFTER_WIFI_ON);
		}
		return result;
	}

	
	private void OnWifiConnectingPhaseTimeout()
	{
		/*
		 * A timed-out connection phase is reported as a failed association or DHCP.
		 */
		Traffic dummyTraffic;
		AccessPoint connectedAp;
		BeaconItf beacon;
		switch(mWifiConnectPhase)
		{
		case WCP_ASSOCIATING:
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Association timeout");
			// If no associating beacon is recorded, SafeBeacon rejects the null and nothing
			// changes.
			SetAssociateResult(mAssociatingBeacon,false);
			break;
		case WCP_OBTAINING_IP:
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "DHCP timeout");
			dummyTraffic=new Traffic(0,0);  // we have no traffic data here
			connectedAp=GetConnectedAccessPointImpl();  
			beacon=(BeaconItf)connectedAp;
			// Zero traffic stands for the missing counters; the connected spot is reported as
			// having failed DHCP.
			SetDhcpResult(beacon,false,dummyTraffic,dummyTraffic);
			break;
		default:
			break;
		}
	}

	/**
	 * "N/R" is logged when no phase timeout is armed.
	 */
	private String TimeLimitLog(long timePassed)
	{
		String s;
		if (mConnectionPhaseStart==0)
			s=",time=N/R";
		else
		{
			StringBuilder sb=new StringBuilder("");
			sb.append(TimeGlobals.TimeIntervalString(",time=",timePassed)).append(TimeGlobals.TimeIntervalString("/",mConnectionPhaseTimeout));
			s=sb.toString();
		}
		return s;
	}


	private void PostMergeAccessPoint(WfHashMapIterator<Bssid, AccessPoint> iter,boolean cellAvailable,TScanTrigger trigger,boolean isSpocRelevant,TMergeReason mergeReason)
	{
		Map.Entry<Bssid, AccessPoint> entry;
		AccessPoint ap;
		entry=iter.next();
		ap=entry.getValue();
		// Spots the AP reports as removable are dropped through the iterator, which keeps the
		// ongoing iteration valid.
		if (ap.ShouldRemoveFromMemory())
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule,"Aged spot is removed: "+GetApString(ap));
			iter.remove();
		}
		else
		{
			ap.SetAgeResetInCurrentScan(false);
			mSorter.SetSpotPreferenceGroup(ap);
			if (mergeReason==TMergeReason.MGR_NORMAL_SCAN)
			{
				// After a normal scan, an affinity on a spot without a profile is removed and the
				// preferencer updated.
				if ((ap.GetAffinity()!=TAffinity.APA_NONE) && !ap.HasProfile())
				{
					if (WfLog.mLevel>=4)
						WfLog.Debug(mModule, "Spot affinity removed because it has no profile: "+GetApString(ap));
					DoSetAffinity(ap,TAffinity.APA_NONE);
				}	
				// A manual refresh clears the lost-alternative mark, giving the spot another
				// chance.
				if (trigger==TScanTrigger.STR_USER_MANUAL_REFRESH)
					ap.SetLostAlternativeConnectionStatus(false);
				if (ap.IsHomeSpot() && !ap.IsAged()) 
					mHomeSpotVisible=true;
			}
			SetAvailabilityByAccessPoint(ap,isSpocRelevant,cellAvailable);
		}
	}


	/**
	 * @param ap
	 */
	private void SetAvailabilityByAccessPoint(AccessPoint ap,boolean isSpocRelevant,boolean isCellAvailable)
	{
		// Skipped while connected with Internet. Otherwise a spot contributes nothing if cell
		// beats it, if it is aged, shadowed, ad-hoc or blocked; an approved spot whose last
		// attempt did not fail counts as approved; any other spot may add SPOC, OPN, captive or
		// open availability, several at once.
		boolean lastAttemptFailed;

		lastAttemptFailed=ap.LastAttemptFailed();
		if (!mConnectedAndHasInternet)
		{
			if (isCellAvailable && CellularCurrentlyBetterThanAp(ap))  // if cell is better and available, no Wi-Fi spot is important
			{
				// nothing to do here
			}
			else if (ap.IsAged() || ap.IsShadowed())  ;// a dead spot is not shown
			else if (ap.IsAdHoc())
			{
				// we never show such spots. Nothing to do here.
			}
			else if (ap.GetUserPreference()==TUserPreference.UPRF_BLACKLIST)
			{
				// nothing to do here
			}
			else if (ap.GetPreferenceGroup()==TPreferenceGroup.PRG_APPROVED && !lastAttemptFailed)
			{
				SetAvailability(TWiFiAvailability.WFA_APPROVED,ap);
			}
			else
			{
				// SPOC availability needs SPOC to be relevant, the spot to be SPOC, and its last
				// attempt not to have failed.
				if (isSpocRelevant && ap.IsSpoc() && !lastAttemptFailed)
					SetAvailability(TWiFiAvailability.WFA_SPOC,ap);
				DecideOpnAvailability(ap);
				if (ap.IsCaptive())
				{
					SetAvailability(TWiFiAvailability.WFA_CAPTIVE,ap);
				}
				else if (!ap.IsEncrypted() && !lastAttemptFailed)
				{
					SetAvailability(TWiFiAvailability.WFA_OPEN,ap);
				}
			}
		}
	}

	
	private void SetAvailability(TWiFiAvailability availability, AccessPoint ap)
	{
		mWiFiAvailablity.Set(availability,ap);
	}


	/**
	 * For an OPN spot: accept-terms required first, then wrong credentials if the last test was a
	 * WISPr login rejection, else available.
	 */
	private void DecideOpnAvailability(AccessPoint ap)
	{
		TWiFiAvailability availabilty;
		WfOpnWifiItf opn=ap.GetOpnDetails();
		if (opn!=null)
		{
			if (opn.IsAcceptTermsRequired())  
				availabilty=TWiFiAvailability.WFA_OPN_ACCEPT_TERMS_REQUIRED;
			else if (ap.GetLastServiceDetectorResult()==TServiceDetectorResult.WF_SERVICE_WISPR_LOGIN_REJECTED)
				availabilty=TWiFiAvailability.WFA_OPN_WRONG_CREDENTIALS;
			else
				availabilty=TWiFiAvailability.WFA_OPN_AVAILABLE;
			SetAvailability(availabilty,ap);
		}
	}


	/**
	 * SPOC is relevant only while connected to cell by decision, the screen is not off, 
	 * and SPOC is enabled in the configuration.
	 * @return
	 */
	private boolean IsSpocRelevant()
	{
		boolean result;
		result=false;
		if (mCellMgr.IsCellConnected() && mCellMgr.IsDecidedToStayConnected())
		{
			WfSystemStateMgrItf systemStateMgr=CoreFactory.GetSystemStateMgr();
			if (systemStateMgr.GetScreenState()!=TScreenState.SST_SCREEN_OFF)
			{
				// SPOC is on by default when the configuration has no value.
				result=mConfig.GetBoolean("/wefi/preferences/spoc", "enabled", true);
			}
		}
		return result;
	}

	
	/**
	 * Null when the community cache is disabled; the same holds for the two getters below.
	 */
	public CommunityCacheItf GetCommunityCache()
	{
		CommunityCacheItf itf;
		itf=mCommunityCache;
		return itf;
	}

	
	public CommunityCacheMgr GetCommunityCacheImpl()
	{
		return mCommunityCache;
	}
	
	
	public BehaviorCacheDataProviderItf GetBehaviorCacheDataProvider()
	{
		BehaviorCacheDataProviderItf itf;
		itf=mCommunityCache;
		return itf;
	}
	
	
	/**
	 * Returns true if the cellular quality is higher than the quality of the given AP.
	 * @param ap
	 * @return
	 */
	private boolean CellularCurrentlyBetterThanAp(AccessPoint ap) 
	{
		// Strictly greater: cell 70 against Wi-Fi 70 is not better, so in
		// SetAvailabilityByAccessPoint the spot is still considered.
		int cellQuality;
		int wifiQuality;
		boolean result;
		cellQuality=mCellMgr.GetCellQuality();
		wifiQuality=ap.GetWiFiQuality();
		result=(cellQuality>wifiQuality);
		return result;
	}



	private void NotifyChange(String reason, ConnPickerItemItf nextConn)
	{
		// The sort flag is set even when no observer is registered.
		mNeedsSorting=true;
		if (mObserver!=null)
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "NotifyChange: "+reason);
			mObserver.ApMgr_OnChange(nextConn);
		}
	}

	private void NotifyChange(String reason)
	{
		ConnPickerItemItf nullPicker=null;
		NotifyChange(reason,nullPicker);
	}
	
	
	/**
	 * The flag is read and cleared under the lock, and the observer is called after it is
	 * released, at most once per flag.
	 */
	private void HandleBadConnectedSpot()
	{
		boolean shouldDisconnect;
		shouldDisconnect=false;
		synchronized(mLocker)
		{
			if (mShouldDisconnectFromSpot)
			{
				mShouldDisconnectFromSpot=false;
				shouldDisconnect=true;
			}
		}
		if (shouldDisconnect)
			NotifyShouldDisconnectFromSpot();
	}
	

	private void NotifyShouldDisconnectFromSpot()
	{
		if (mObserver!=null)
			mObserver.ApMgr_ShouldDisconnectFromSpot();
	}

	/**
	 * Sets the given BSSID as the current connected spot. 
	 * A null BSSID means that no spot is connected.
	 * @param bssid
	 */
	private void SetConnected(Bssid bssid)
	{
		// Does nothing when the BSSID equals the stored one, so re-applying it after each merge is
		// cheap.
		if (ConnectedSpotChanged(bssid))
			DoSetConnected(bssid);
	}
	
	
	private boolean ConnectedSpotChanged(Bssid bssid)
	{
		boolean changed=true;
		if (bssid==null)
		{
			if (mConnectedBssid==null)
				changed=false;
		}
		else
		{
			if ((mConnectedBssid!=null) && mConnectedBssid.equals(bssid))
				changed=false;
		}
		return changed;
	}
	
	
	private void DoSetConnected(Bssid bssid)
	{
		int rssi;
		
		mConnectedBssid=bssid;
		AccessPoint connectedAp=SetConnectedForEachSpot();
		
		if (connectedAp!=null)
		{
			rssi = connectedAp.GetRssi_dBm();
			// The new connection's RSSI becomes the baseline for large-change detection.
			mRssiChange.SetRssiWhileConnected(rssi);
		}
		
		SetShadowingAndRecalculateQuality();
	}


	/**
	 * Sets the "connected" and "associating" bits of each spot. Also sets "should disconnect" for the connected spot. 
	 * @return the connected spot, or null
	 */
	private AccessPoint SetConnectedForEachSpot()
	{
		// Recomputes the connected and associating flags on every spot from the stored BSSIDs and
		// raises the disconnect flag for the connected spot when ShouldDisconnect agrees and an
		// observer exists.
		boolean connected;
		boolean associating;
		AccessPoint ap;
		Bssid bssid;
		AccessPoint connectedAp=null;
		mShouldDisconnectFromSpot=false;
		for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
		{
			Map.Entry<Bssid, AccessPoint> entry = iter.next();
			ap=entry.getValue();
			connected=false;
			associating=false;
			if (mConnectedBssid!=null)
			{
				bssid=ap.GetBssid();
				connected=bssid.equals(mConnectedBssid);
			}
			if (mAssociatingBeacon!=null)
			{
				bssid=ap.GetBssid();
				Bssid associatingBssid=mAssociatingBeacon.GetBssid();
				associating=bssid.equals(associatingBssid);
			}
			ap.SetIsAsscociating(associating);
			ap.SetIsConnected(connected);
			if (connected)
			{
				connectedAp=ap;
				if (ShouldDisconnect(ap))
					if (mObserver!=null)
						mShouldDisconnectFromSpot=true;
			}
		}
		return connectedAp;
	}

	/**
	 * Disconnect when the spot is blocked, or when it is not a home spot while a home spot was
	 * visible in the last normal scan.
	 */
	private boolean ShouldDisconnect(AccessPoint ap)
	{
		boolean isBlocked;
		boolean result;
		
		result=true;
		isBlocked=(ap.GetUserPreference()==TUserPreference.UPRF_BLACKLIST);
		if (!isBlocked)
		{
			if (ap.IsHomeSpot())
				result=false;
			else if (!mHomeSpotVisible)
				result=false;
		}
		return result;
	}
	


	/**
	 * A resolver failure is logged and treated as no such provider.
	 */
	private boolean ProviderExists(String providerName)
	{
		boolean res;
		WfPremiumResolverItf resolver;
		WfPremiumProviderItf provider;
		res=false;
		try
		{
			resolver=mConfigWrapper.GetPremiumResolver();
			provider=resolver.GetProviderByName(providerName);
			if (provider!=null)
				res=true;
			else
				res=false;
		}
		catch (WfException ex)
		{
			if (WfLog.mLevel>=1)
				WfLog.Err(mModule, "Failed to check providers: "+ex.toString());
		}
		return res;
	}

	/**
	 * Recomputes the credentials-known flag for spots whose SSID maps to a provider; a resolver
	 * failure stops the loop and keeps the changes made so far.
	 */
	private boolean UpdatePremiumCredsForAllSpots()
	{
		Ssid ssid;
		WfPremiumResolverItf resolver;
		WfPremiumProviderItf provider;
		AccessPoint ap;
		String providerName;
		boolean isChange=false;
		try
		{
			resolver=mConfigWrapper.GetPremiumResolver();
			Map.Entry<Bssid,AccessPoint> entry;
			for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
			{
				entry = iter.next();
				ap = entry.getValue();
				ssid=ap.GetSsid();
				provider=resolver.GetProvider(ssid);
				if (provider!=null)
				{
					providerName=provider.Name();
					isChange|=ap.SetPremiumCredsKnown((mProvidersWithCreds.indexOf(providerName)>=0));
				}
			}
		}
		catch (WfException ex)
		{
			if (WfLog.mLevel>=1)
				WfLog.Err(mModule, "Failed to update creds for spots: "+ex.toString());
		}
		return isChange;
	}


	/**
	 * Load and download events need no action here; only CommCache_OnChange does work.
	 */
	@Override
	public void CommCache_OnLoadStart() {}


	@Override
	public void CommCache_OnLoadComplete() {}


	@Override
	public void CommCache_OnDownloadStart() {}

	@Override
	public void CommCache_OnDowloadComplete(String url, String fullPath,TWfHttpResult resultCode) {}

	@Override
	public void CommCache_OnAllDownloadsComplete(TCommCacheDownloadResult downloadResult) {}
	
	

	/**
	 * Cached details are restored again for every spot, and the cell manager is told first.
	 */
	@Override
	public void CommCache_OnChange()
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Community Cache changed. Reloading values for access points");
		synchronized(mLocker)
		{
			mCellMgr.OnCommCacheChange();
			for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
			{
				Map.Entry<Bssid, AccessPoint> entry=iter.next();
				AccessPoint ap=entry.getValue();
				RestoreDetailsFromCache(ap);
			}
		}
		NotifyChange("Comm cache changed");
	}



	/**
	 * Returns the factor for converting normalized quality back to the original scale.
	 */
	@Override
	public float GetQualityDeNormalizationFactor()
	{
		// Example: if mOrigMaxQ is 100, the factor is about 0.787, so a normalized 127 maps back
		// to 100.
		return WfApQuality.mOrigMaxQ / 127.0f;
	}
	
	
	/**
	 * Indicates if better options than the current connected network seem to exist. 
	 * Returns true if cellular network is available and allowed and its quality is better than the connected spot quality, 
	 * or else if there is a level-one Wi-Fi spot that is better than the current connection.
	 * If not connected to anything, returns false. 
	 */
	@Override
	public boolean HasBetterConnectionOptions()
	{
		boolean result=false;
		int connectedQuality;
		boolean cellConnected;
		synchronized(mLocker)
		{
			// The nested GetConnectedAccessPoint takes the same lock again, which is allowed; it
			// returns a copy.
			AccessPointItf connectedAp=GetConnectedAccessPoint();
			cellConnected=mCellMgr.IsCellConnected();
			if (connectedAp!=null)
				connectedQuality=connectedAp.GetWiFiQuality();
			else if (cellConnected)
				connectedQuality=mCellMgr.GetCellQuality();
			else 
				return false;
			// Cellular counts only when allowed, not already connected, with packet data and
			// strictly better quality.
			if (mSorter.GetConnectToCellular() && !cellConnected && mCellMgr.IsPacketDataAvailable()  && (mCellMgr.GetCellQuality()>connectedQuality))
				result=true;
			else if (mSorter.GetConnectToWiFi())
			{
				for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
				{
					Map.Entry<Bssid, AccessPoint> entry=iter.next();
					AccessPoint ap=entry.getValue();
					if (ap.IsConnected() || !ap.IsLevelOneSpot())
						continue;
					if (ap.IsAged() || ap.IsShadowed())
						continue;
					// Spots that lost alternative status and did not improve their RSSI are
					// skipped.
					if (ap.LostAlternativeConnectionStatusAndRssiDidNotImprove())
						continue;
					if (ap.GetWiFiQuality()>connectedQuality)
					{
						result=true;  // we found a better connection
						break;
					}
				}
			}
		}
		return result;
	}


	/**
	 * Returns the Wi-Fi availability. If SPOC is the most important availability, the time of the offer is stored.
	 */
	@Override
	public WfWiFiAvailabilityItf WiFiAvailability()
	{
		WfWiFiAvailabilityItf wifiAvailability=mWiFiAvailablity;
		WfConfigItf conf=mConfig;
		TWiFiAvailability avail=mWiFiAvailablity.MostImportant();
		
		// When SPOC is the most important availability, the offer time is written to the
		// configuration; a write failure is only logged.
		if (avail==TWiFiAvailability.WFA_SPOC) 
		{
			try {
				conf.SetInt64("/wefi/runtime", "last_conn_offer", LocalTime());
			} catch (WfException e)
			{
				if (WfLog.mLevel>=2)
					WfLog.Warn(mModule,"Failed to set value of last connection offer: "+e.toString());
			}
		}
		
		return wifiAvailability;
	}
	
	/**
	 * Get acknowledgement that SPOC notification was shown to user.
	 */
	@Override
	public void SpocDisplayed()
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,"SPOC displayed");
		synchronized(mLocker)
		{
			int size=NumSpotsInList();
			for (int i=0;i<size;i++)
			{
				AccessPoint ap=mApList.get(i);
				// Each spot records the click and is written to the local cache.
				ap.SetSpocClickedNow();
				UpdateCache(ap);
			}
			ArrayList<BeaconItf> beaconList=null; // no beacons; just recalculate availability
			// An empty merge with the SPOC reason recalculates availability without aging spots or
			// suggesting reselection.
			MergeScanResults(beaconList,TMergeReason.MGR_SPOC_CLICKED,TScanTrigger.STR_GENERAL);
		}
		NotifyChange("SPOC notification acknowledged");
		SyncLocalCache(true);
	}
	
	
	/**
	 * Asks the service detector to force a login on the connected spot.
	 * @return false if not connected
	 */
	@Override
	public boolean ForceLogin()
	{
		AccessPointItf ap;
		boolean result;
		// The spot is read under the lock, but the service detector is called without it.
		ap=GetConnectedAccessPoint();
		if (ap==null)
		{
			result=false;
			if (WfLog.mLevel>=2)
				WfLog.Warn(mModule,"Force login requested while not connected");
		}
		else
		{
			mServiceDetector.OnForceLogin();
			result=true;
		}
		return result;
	}
	

	@Override
	public boolean WasHomeAffinityDefined() 
	{
		return mPreferencer.WasHomeAffinityDefined();
	}

	
	/**
	 * Notifies the CPM that a user has cleared the notification. Availability is recalculated.
	 */
	@Override
	public void OnNotificationCleared()
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,"OnNotificationCleared");
		synchronized(mLocker)
		{
			// The availability object is told first, then an empty merge recalculates
			// availability.
			mWiFiAvailablity.OnNotificationCleared();
			ArrayList<BeaconItf> beaconList=null;
			MergeScanResults(beaconList,TMergeReason.MGR_NOTIFICATION_CLEARED,TScanTrigger.STR_GENERAL);
		}
		NotifyChange("Notification cleared");
	}


	@Override
	public void OnProfileRemovedByUser(TBeaconType type,Ssid ssid, TEncMode encMode) 
	{
		// A null SSID produces a developer crash report and nothing else.
		if (ssid==null)
		{
			Throwable nullThrowable=null;
			WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,"Profile removal report with Null SSID",nullThrowable,"");
			return;
		}

		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule,"OnProfileRemovedByUser: "+ssid.toString()+'/'+WfTypeStr.TEncMode_(encMode));
		Ssid apSsid;
		TEncMode apEncMode;
		boolean change=false;
		/*
		 * A profile removed by the user blocks all spots with the same SSID and encryption mode.
		 */
		synchronized(mLocker)
		{
			for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
			{
				Map.Entry<Bssid, AccessPoint> entry=iter.next();
				AccessPoint ap=entry.getValue();
				apSsid=ap.GetSsid();
				apEncMode=ap.GetEncMode();
				// Matching uses the exact encryption mode, not the group used elsewhere.
				if (apSsid.equals(ssid) && (apEncMode==encMode))
				{
					ap.SetUserPreference(TUserPreference.UPRF_BLACKLIST);
					change=true;
				}
			} 
			// The block is stored by SSID and encryption mode, even when no current spot matched.
			mPreferencer.SetUserPreference(ssid, encMode, TUserPreference.UPRF_BLACKLIST);
		}
		if (change)
			NotifyChange("Profile removed");		
	}
	

	/**
	 * Qurey the community cache for Wi-Fi spots, according to the given meta-data.
	 */
	@Override
	public ArrayList<WfWifiPlaceItf> FindWifi(String country, String state, String city, String street, String zipCode,
			TCategory category, boolean isCategoryRelevant, TLocationType locationType, boolean isLocationTypeRelevant,
			WfVicinity vicinity, int maxResults, boolean includeSecure, boolean includeCaptive,
			ArrayList<WfStringAdapter> ssidMatch) throws WfFindWifiException, Exception
	{
		WfPlaceSearch search;
		ArrayList<WfWifiPlaceRecord> records;
		int size;
		WfWifiPlaceRecord record;
		WfWifiPlace place;
		ArrayList<WfWifiPlaceItf> result;
		WfWifiPlaceItf placeItf;
		WfMutableWifiPlaceItf mutableItf;
		
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, ActionString("FindWifi "));
		search=WfPlaceSearch.Create(country, state, city, street, zipCode, category, isCategoryRelevant, locationType, isLocationTypeRelevant, vicinity, maxResults, includeSecure, includeCaptive, ssidMatch);
		// With the community cache disabled the search returns an empty list, not null.
		if (mCommunityCache==null) // null when the community cache is disabled
			return new ArrayList<WfWifiPlaceItf>();
		records=mCommunityCache.SearchWifi(search);
		size=records.size();
		result=new ArrayList<WfWifiPlaceItf>(size);
		for (int i=0;i<size;i++)
		{
			record=records.get(i);
			place=WfWifiPlace.Create(record);
			placeItf=place;
			mutableItf=place;
			// Each place gets its OPN details from the community cache.
			mCommunityCache.RestoreOpn(mutableItf); 
			result.add(placeItf);
		}
		return result;
	}
	
	
	@Override
	public WfWifiPlaceItf NetworkInfo(Bssid bssid, Ssid ssid)
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, BssidSsidActionString("FindWifi",bssid,ssid));
		// The temporary spot is never added to the map; it exists only to restore cached category
		// and captive state for the record.
		AccessPoint ap=AccessPoint.Create(bssid);
		Beacon beacon=Beacon.Create();
		beacon.SetBssid(bssid);
		beacon.SetSsid(ssid);
		BeaconItf beaconItf=beacon;
		AccessPointShared shared=CreateSharedData(beaconItf);
		ap.SetSharedData(shared);
		Wf3rdPartyInfoItf nullThirdParty=null; 
		synchronized(mLocker)
		{
			RestoreApPersistentData(ap, nullThirdParty);
		}
		WfWifiPlaceRecord record;
		WfVenueRecord nullVenue=null;
		// The record carries ENC_UNKNOWN, since the caller gives no encryption mode.
		record=WfWifiPlaceRecord.Create(ssid.toString(),TEncMode.ENC_UNKNOWN,ap.GetCategory(),ap.IsCaptive(),nullVenue);
		WfWifiPlace place=WfWifiPlace.Create(record);
		WfWifiPlaceItf placeItf;
		placeItf=place;
		return placeItf;
	}
	
	
	///////////////////////////////////////
	//
	// Behavior Manager APIs
	//
	/////////////////////////////////////
	

	@Override
	public int BehaviorApProvider_GetBestCandidateGrade()
	{
		int grade,size;
		AccessPoint ap;
		synchronized(mLocker)
		{
			// Only the top of the sorted list is checked; -1 means no spots or the best spot is
			// not a candidate.
			grade=-1;
			size=NumSpotsInList();
			
			if (size !=0)
			{
				ap=mApList.get(0);
				if (ap.IsConnectionCandidate())
					grade=ap.GetWiFiQuality();
			}
		}
		return grade;			
	}
	
	
	@Override
	public int BehaviorApProvider_GetConnectedGrade()
	{
		AccessPoint connectedAp;
		int grade;
		synchronized(mLocker)
		{
			connectedAp=GetConnectedAccessPointImpl();
			// -1 when not connected or the connected spot is shadowed.
			grade=(connectedAp==null ? -1 : connectedAp.GetWiFiQuality());
		}
		return grade;
	}
	

	@Override
	public TConnFilter BehaviorApProvider_GetConnFilter()
	{
		return mSorter.GetConnFilter();
	}
	
	
	@Override
	public TConnMode BehaviorEngineStateProvider_GetConnMode()
	{
		return mConnMode;
	}

	
	
	///////////////////////////////////////
	//
	// CellMgr Interface
	//
	/////////////////////////////////////
	
	@Override
	public void CellMgr_OnCellConnected()
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "OnCellConnected");
		// A cell connection clears the bad-cell window at once.
		mCellIsBadUntil=0;
		CheckIfCellConnectedByDecision();
		CellMgr_OnDataChangedOutOfScan();
	}


	@Override
	public void CellMgr_OnDecidedToStayConnected() 
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "OnDecidedToStayConnected");
		CheckIfCellConnectedByDecision();
	}
	

	/**
	 * Network type changes and cell disconnects need no action here.
	 */
	@Override
	public void CellMgr_OnNetworkTypeChanged(TCellNetworkType oldType, TCellNetworkType newType) {}

	@Override
	public void CellMgr_OnCellNetworkDisconnected() {}

	
	/**
	 * Invoked by the CellMgr when new cell data is received.
	 * Sets shadowing and recalculates quality. Scan results are not merged.
	 */
	@Override
	public void CellMgr_OnDataChangedOutOfScan()
	{
		synchronized(mLocker)
		{
			// Shadowing and quality depend on cell data, so they are recomputed without merging
			// beacons.
			SetShadowingAndRecalculateQuality();
		}
		NotifyChange("Cell data changed");
	}
	


	///////////////////////////////////////
	//
	// SystemStateMgr Interface
	//
	/////////////////////////////////////
	
	@Override
	public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value) {}

	@Override
	public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value) {}

	@Override
	public void SystemStateMgr_OnNewScreenState(TScreenState value) {}

	@Override
	public void SystemStateMgr_OnNewScreenLock(TScreenLock value) {}

	@Override
	public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState newState, long rx, long tx) 
	{
		WfCellItf cellData;
		ArrayList<BeaconItf> nullList=null;
		
		// Switching the card off is handled as a Wi-Fi disconnect first.
		if (newState==TWiFiCardState.WCD_SWITCHED_OFF)
		{
			SetWiFiDisconnected();
		}
		synchronized(mLocker)
		{
			// Any state other than switched on clears tried marks and alternative marks.
			if (newState==TWiFiCardState.WCD_SWITCHED_ON)
				mNumScansSinceWiFiOn=0;
			else
			{
				RestartIteration("Wi-Fi card switched off");
				MarkAllAsAlternative();
			}
		}
		// After switching off, an empty scan is merged through Scanner_OnResults, which ages every
		// spot and may suggest cellular.
		if (newState==TWiFiCardState.WCD_SWITCHED_OFF)
		{
			// an empty scan result is merged when Wi-Fi is switched off; the cell data is read under
			// the lock, as PrioritizeNetworks swaps in a temporary cell manager while holding it
			synchronized(mLocker)
			{
				cellData=mCellMgr.GetCellData();
			}
			Scanner_OnResults(TScanTrigger.STR_GENERAL,nullList,cellData);
		}
	}
	
	@Override
	public void SystemStateMgr_OnNewCellCardState(TCellCardState value, long rx, long tx) {}

	@Override
	public void SystemStateMgr_OnBatteryChargeRate(int percent) {}
	
	@Override
	public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value) {}

	@Override
	public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value) {}

	



	@Override
	public boolean HasWiFiIpConnection() 
	{
		// Read without the lock.
		return mHasWiFiIpConnection;
	}
	

	@Override
	public boolean IsConnectedToAdHoc()
	{
		AccessPoint ap;
		TBeaconType type;
		boolean result=false;
		synchronized(mLocker)
		{
			// Ad-hoc is reported only with an IP address and a connected Wi-Fi phase.
			if (mHasWiFiIpConnection && IsConnectedToWiFi())
			{
				ap=GetAccessPointImpl(mConnectedBssid);
				if (ap!=null)
				{
					type=ap.GetType();
					if (type==TBeaconType.WF_BEACON_AD_HOC)
						result=true;
				}
			}
		}
		return result;
	}


	@Override
	public boolean AtLeastOneInfrastructureAccessPointSeen()
	{
		boolean result=false;
		AccessPoint first;
		int size;
		TBeaconType type;
		synchronized(mLocker)
		{
			size=NumSpotsInList();
			if (size!=0)
			{
				// Only the top of the sorted list is checked, so this relies on the sorter placing
				// infrastructure spots ahead.
				first=mApList.get(0); 
				if (!first.IsAged()) 
				{
					type=first.GetType();
					if (type==TBeaconType.WF_BEACON_INFRASTRUCTRE) 
						result=true;
				}
			}
		}
		return result;
	}


	/**
	 * Handles callbacks from the opn realm manager informing about changes in a single realm.
	 */
	@Override
	public void OpnRealmMgr_OnOneRealmChange(WfOpnRealmItf changedRealm)
	{
		RespondToRealmChange(changedRealm);
		NotifyChange("Realm has changed");
	}


	@Override
	public void OpnRealmMgr_OnReload() {}
	
	
	///////////////////////////////////////
	//
	// Other class interfaces
	//
	/////////////////////////////////////
	
	
	public void SetServerTalker(ServerTalkerItf serverTalker)
	{
		// Must be set before an affinity is removed, since RestartServerTalker uses it directly.
		mServerTalker=serverTalker;
	}
	
	
	/**
	 * Required by SetConnectionMode, ForceLogin and the service detector callbacks.
	 */
	public void SetServiceDetector(ServiceDetector serviceDetector)
	{
		mServiceDetector=serviceDetector;
	}
	
	public void SetWiFiController(WfWiFiControllerApObserverItf wifiController)
	{
		// Optional; every use checks for null.
		mWiFiController=wifiController;
	}
	
	public void SetSystemStateMgr(WfSystemStateMgrItf systemStateMgr)
	{
		systemStateMgr.AddObserver(this);
	}

	////////////////////////////////////////////
	//
	// Private methods
	//
	////////////////////////////////////////////
	

	private int NumSpotsInList()
	{
		// Sorting here keeps every index loop on the current order.
		SortSpots();
		int size=mApList.size();
		return size;
	}


	private void CheckIfCellConnectedByDecision()
	{
		// Only a cell connection made by decision clears the cell timeout and restarts the round.
		if (mCellMgr.IsCellConnected() && mCellMgr.IsDecidedToStayConnected())
		{
			UnsetConnectionPhaseTimeout("Cell connected",TConnType.CNT_CELL);
			RestartIteration("Connected to cell by WeFi decision");
		}
	}


	/**
	 * Spots of the changed realm, except accept-terms ones, get their tried, failed and
	 * lost-alternative marks and Internet result cleared. If the connected spot was one of them,
	 * the broadcaster reports changed credentials, so it must be set.
	 */
	private void RespondToRealmChange(WfOpnRealmItf changedRealm) 
	{
		WfOpnWifiItf opn;
		String realmId,changedRealmId;
		boolean connectedSpotChanged=false;
		synchronized(mLocker)
		{
			changedRealmId=changedRealm.GetId();
			for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
			{
				Map.Entry<Bssid, AccessPoint> entry=iter.next();
				AccessPoint ap=entry.getValue();
				opn=ap.GetOpnDetails();
				if (opn==null)
					continue;
				if (opn.IsAcceptTermsRequired())
					continue; 
				realmId=opn.GetRealmId();
				if (realmId.compareTo(changedRealmId)!=0) 
					continue;
				ap.SetAlreadyTried(false); 
				ap.SetLastAttemptFailed(false);
				ap.SetLostAlternativeConnectionStatus(false);
				ap.ResetInternetTestResult();
				if (ap.IsConnected())
					connectedSpotChanged=true;
			}
		}
		if (connectedSpotChanged)
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "Realm of connected spot changed");
			mConnectionChangeBroadcaster.CredentialsChanged();
		}
	}
	
	/**
	 * Without force the local cache decides whether to write; a failure is only logged.
	 */
	private void SyncLocalCache(boolean force)
	{
		try
		{
			mLocalCache.Sync(force);
		}
		catch (WfException ex)
		{
			if (WfLog.mLevel>=1)
				WfLog.Err(mModule, "Failed to sync local cache: "+ex.toString());
		}
	}

	
	/**
	 * Builds a CnrScan record for the behavior manager; captive spots get service type 1, and a
	 * spot without OPN details gets network id 0.
	 */
	private static CnrScan ApToCnrScan(AccessPoint ap)
	{
		int serviceTypeCaptive=1;
		int noOpnNetworkId=0;
		
		Bssid bssid;
		CnrScan cnrScan;
		Ssid ssid;
		TAffinityType affinity;
		WfOpnWifiItf opn;
		
		bssid=ap.GetBssid();
		ssid=ap.GetSsid();
		affinity=WfHesConvert.TAffinity2TAffinityType(ap.GetAffinity());
		opn=ap.GetOpnDetails();
		WfApBehaviorMgrData behaviorMgrData=ap.GetBehaviorMgrData();
		
		cnrScan=new CnrScan();
		cnrScan.setAccessibility(HessianAccessibility(ap));
		cnrScan.setBssid(WeFiHesConv.HessianValue(bssid));
		cnrScan.setCategory((byte)ap.GetCategory().FromEnumToInt());
		cnrScan.setCnr(ap.GetCnr());
		cnrScan.setEncType((byte)ap.GetEncMode().FromEnumToInt());
		cnrScan.setIsCandidate((ap.IsConnectionCandidate()) ? (byte)1 : (byte)0);
		cnrScan.setProfileStatus((byte)ap.GetProfileStatus().FromEnumToInt());
		cnrScan.setQualityGrade(ap.GetWiFiQuality());
		cnrScan.setServiceType((!ap.IsCaptive()) ? (byte)0 : (byte)serviceTypeCaptive);
		cnrScan.setSignal(ap.GetRssi_dBm());
		cnrScan.setSsid(WeFiHesConv.HessianValue(ssid));
		cnrScan.setAffinityType((byte)affinity.FromEnumToInt());
		cnrScan.setOpnNetworkId((opn!=null) ? opn.GetNetworkId() : noOpnNetworkId);  
		cnrScan.setNumConnFailure(behaviorMgrData.GetAssociateAndDhcpFailures());
		cnrScan.setNumInetFailure(behaviorMgrData.GetInternetTestFailures());
		return cnrScan;
	}
	
	
	private static int HessianAccessibility(AccessPoint ap)
	{
		TInternetStatus inetStatus;
		TInetAccess access;
		inetStatus=ap.InternetStatus();
		access=WfCoreType.TInternetStatus2TInetAccess(inetStatus);
		return access.FromEnumToInt();
	}
	


	
	///////////////////////////////////
	//
	// Static methods
	//
	/////////////////////////////////


	private static boolean IsWiFiOn()
	{
		// Any card state other than switched off counts as on.
		WfSystemStateMgrItf systemStateMgr=CoreFactory.GetSystemStateMgr();
		return (systemStateMgr.GetWiFiCardState()!=TWiFiCardState.WCD_SWITCHED_OFF);
	}

	
	
	private WfHashMapIterator<Bssid, AccessPoint> GetApIterator()
	{
		// A new iterator each call, over whichever map is current.
		WfHashMapIterator<Bssid, AccessPoint> iter = new WfHashMapIterator<Bssid, AccessPoint>(mAccessPoints);
		return iter;
	}


	
	public void SetConnectionChangeBroadcaster(WfConnectionChangeBroadcaster broadcaster)
	{
		mConnectionChangeBroadcaster=broadcaster;
	}


	@Override
	public boolean GetHasWiFiIpConnection()
	{
		return HasWiFiIpConnection();
	}


	@Override
	public boolean GetIsCellConnected()
	{
		return mCellMgr.IsCellConnected();
	}


	/**
	 * Manual mode is treated as a connection not made by this manager.
	 */
	@Override
	public boolean IsForeignConnection()
	{
		return (mConnMode==TConnMode.WCM_MANUAL);
	}


	/**
	 * Returns the WISPr credentials of the realm of the connected OPN spot, or null if there are none.
	 */
	@Override
	public WfWisprCredentialsItf GetWisprCredentials()
	{
		// Returns credentials only when connected to an OPN spot that does not require accepting
		// terms, whose realm exists and has credentials; each failing step logs and returns null.
		WfOpnRealmCreds opnCreds=null;
		AccessPointItf ap;
		WfOpnWifiItf opn;
		String realmId;
		WfOpnRealmMgrItf realmMgr;
		WfOpnRealmItf realm;
		WfOpnRealmCredsItf realmCreds;
		ap=GetConnectedAccessPoint();
		if (ap==null)
		{
			if (WfLog.mLevel>=2)
				WfLog.Warn(mModule, "Got WISPr creds request while no AP is connected");
		}
		else
		{
			opn=ap.GetOpnDetails();
			if (opn==null)
			{
				if (WfLog.mLevel>=4)
					WfLog.Debug(mModule, "Got WISPr creds request, but connected AP is not an OPN. This is not supported.");
			}
			else if (opn.IsAcceptTermsRequired())
			{
				if (WfLog.mLevel>=4)
					WfLog.Debug(mModule, "Got WISPr creds request, but connected AP is expected to be Accept Terms. This is not supported.");
			}
			else
			{
				realmId=opn.GetRealmId();
				realmMgr=CoreFactory.GetOpnRealmMgr();
				realm=realmMgr.GetRealm(realmId);
				if (realm==null)
				{
					if (WfLog.mLevel>=2)
						WfLog.Warn(mModule, "Got WISPr request, but connected AP specifies a realm that does not exist");
				}
				else
				{
					realmCreds=realm.GetCredentials();
					if (realmCreds==null)
					{
						if (WfLog.mLevel>=4)
							WfLog.Debug(mModule, "Realm "+realmId+" does not have credentials");
					}
					else
					{
						opnCreds=WfOpnRealmCreds.Create(realmCreds.WisprUsername(),realmCreds.WisprPassword(),opn.IsWisprAutoLogin());
						if (WfLog.mLevel>=4)
							WfLog.Debug(mModule, "Returning credentials for realm "+realmId);
					}
				}
			}
		}
		return opnCreds;
	}


	public void SetOpnRealmLoginObserver(WfOpnRealmLoginObserverItf observer)
	{
		mOpnRealmLoginObserver=observer;
	}


	/**
	 * Returns the BSSID of the strongest non-aged, non-ad-hoc spot, or null if there is none.
	 */
	@Override
	public Bssid StrongestBssid()
	{
		Bssid bssid=null;
		// The first eligible spot replaces the start value; a later one replaces it only with a
		// strictly higher RSSI, so ties keep the earlier spot in map order.
		int maxRssi=-1000;
		int rssi;
		synchronized(mLocker)
		{
			for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
			{
				Map.Entry<Bssid, AccessPoint> entry=iter.next();
				AccessPoint ap=entry.getValue();
				if (ap.IsAged() || ap.IsAdHoc())
					continue;
				if (bssid==null)
				{
					bssid=ap.GetBssid();
					maxRssi=ap.GetRssi_dBm();
				}
				rssi=ap.GetRssi_dBm();
				if (rssi>maxRssi)
				{
					maxRssi=rssi;
					bssid=ap.GetBssid();
				}
			}
		}
		if (bssid!=null)
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule, "StrongestBssid: "+bssid.toString());
		}
		else if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "StrongestBssid: none");
		return bssid;
	}


	@Override
	public boolean IsBssidInScan(Bssid bssid)
	{
		boolean result;
		synchronized(mLocker)
		{
			result=DoIsBssidInScan(bssid);
		}
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "IsBssidInScan:, bssid="+((bssid==null) ? "NULL" : bssid.toString())+",result="+result);
		return result;
	}


	@Override
	public boolean IsAnyAccessPointInScan()
	{
		boolean result;
		synchronized(mLocker)
		{
			result=DoIsAnyAccessPointInScan();
		}
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "IsAnyAccessPointInScan returns "+result);
		return result;
	}


	@Override
	public boolean IsConnectedToWiFi()
	{
		// Associating counts as not connected; an unknown phase logs a warning and returns false.
		boolean result=false;
		switch(mWifiConnectPhase)
		{
		case WCP_ASSOCIATING:
		case WCP_DISCONNECTED:
			break;
		case WCP_OBTAINING_IP:
		case WCP_CONNECTED_AND_HAS_IP:
			result=true;
			break;
		default:
			if (WfLog.mLevel>=2)
				WfLog.Warn(mModule, "Cannot determine if connected to Wi-Fi, because state is unsupported: "+mWifiConnectPhase);
			break;
		}
		return result;
	}


	@Override
	public boolean SpocAvailable()
	{
		// True when SPOC is the most important availability from the last recalculation.
		return (mWiFiAvailablity.MostImportant()==TWiFiAvailability.WFA_SPOC);
	}


	@Override
	public boolean ExternalProfileAvailable()
	{
		return mSpotWithExternalProfileSeen;
	}


	private boolean DoIsBssidInScan(Bssid bssid)
	{
		AccessPoint ap;
		boolean result=false;
		if (bssid!=null)
		{
			ap=mAccessPoints.get(bssid);
			// Aged and ad-hoc spots do not count as in the scan.
			if ((ap!=null) && !ap.IsAged() && !ap.IsAdHoc() && bssid.equals(ap.GetBssid()))
				result=true;
		}
		return result;
	}


	/**
	 * Returns on the first spot that is neither aged nor ad-hoc.
	 */
	private boolean DoIsAnyAccessPointInScan()
	{
		for (WfHashMapIterator<Bssid, AccessPoint> iter = GetApIterator(); iter.hasNext();)
		{
			Map.Entry<Bssid, AccessPoint> entry=iter.next();
			AccessPoint ap=entry.getValue();
			if (!ap.IsAged() && !ap.IsAdHoc())
				return true;
		}
		return false;
	}

	
	
	
	
	private static int Size(ArrayList<BeaconItf> lst)
	{
		return (lst==null) ? 0 : lst.size();
	}

	private static HashMap<Bssid,AccessPoint> CreateAccessPointHashMap()
	{
		HashMap<Bssid,AccessPoint> hash=new HashMap<Bssid,AccessPoint>();
		return hash;
	}

	private static ArrayList<AccessPoint> CreateAccessPointList()
	{
		ArrayList<AccessPoint> lst=new ArrayList<AccessPoint>();
		return lst;
	}

	private static BeaconItf ApToBeacon(AccessPointItf ap)
	{
		BeaconItf beacon;
		beacon=(ap!=null) ? ap : null;
		return beacon;
	}
	
	private static String BssidOrNullString(Bssid bssid)
	{
		return (bssid==null) ? "null" : bssid.toString();
	}
	
	private static String SsidOrNullString(Ssid ssid)
	{
		return (ssid==null) ? "null" : ssid.toString();
	}

	/**
	 * Time comes from the global time factory, so tests can supply their own clock.
	 */
	private static long LocalTime()
	{
		TimeFactoryItf timeFactory=TimeGlobals.GetFactory();
		return timeFactory.LocalTime();
	}

	
	private WfOpnWifiItf ConnectedApOpn()
	{
		AccessPointItf ap;
		// Takes the lock itself, so callers use it before entering a synchronized block.
		ap=GetConnectedAccessPoint();  // note: GetConnectedAccessPoint takes the lock
		return (ap==null) ? null : ap.GetOpnDetails();
	}
	
	private void ResetBehaviorMgrConnectionFailureCounters()
	{
		AccessPoint ap;
		synchronized(mLocker)
		{
			int size=NumSpotsInList();
	
			for (int i=0;i<size;i++)
			{
				ap=mApList.get(i);
				ap.ResetBehaviorMgrConnectionFailureCounters();
			}
		}
	}
	
	@Override
	public float BehaviorApProvider_GetConnectedCapex()
	{
		// The three OPN getters return 0, 0 and -1 when not connected to an OPN spot.
		WfOpnWifiItf opn=ConnectedApOpn();
		return (opn==null) ? 0:opn.GetCapex();
	}

	@Override
	public float BehaviorApProvider_GetConnectedOpex()
	{
		WfOpnWifiItf opn=ConnectedApOpn();
		return (opn==null) ? 0:opn.GetOpex();
	}
	
	@Override
	public int BehaviorApProvider_GetConnectedOpnNetworkId()
	{
		WfOpnWifiItf opn=ConnectedApOpn();
		return (opn==null) ? -1:opn.GetNetworkId();
	}


	//
	// Methods for implementing timeout of connection phase
	//
	
	private void RestartConnectionPhaseTimeout(String reason,long timeout,TConnType connectingTo)
	{
		// A new phase replaces any pending one, whatever its connection type.
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Restarting connection phase timeout to "+WfEnumToString.ConnTypeStr(connectingTo)+" (curr="+WfEnumToString.ConnTypeStr(mConnectingTo)+"): "+reason);
		mConnectionPhaseStart=LocalTime();  
		mConnectionPhaseTimeout=timeout;
		mConnectingTo=connectingTo;
	}


	private void UnsetConnectionPhaseTimeout(String reason,TConnType connectingTo)
	{
		if (WfLog.mLevel>=4)
			WfLog.Debug(mModule, "Unsetting connection phase timeout to "+WfEnumToString.ConnTypeStr(connectingTo)+" (curr="+WfEnumToString.ConnTypeStr(mConnectingTo)+"): "+reason);
		// Example: a Wi-Fi failure while a cell timeout is pending leaves the cell timer running.
		if (mConnectingTo==connectingTo)
			mConnectionPhaseStart=0;
	}
	

	
	
	@Override
	/**
	 * Notifies the CPM that the RSSI of the connected AP has changed.
	 * If the change is large enough and reselection is allowed, a scan is triggered.
	 */
	public void NotifyRssiChanged(long timestamp,int newRssi_dBm)
	{
		boolean possibleReselection;
		AccessPoint ap;
		boolean largeRssiChange;
		possibleReselection=false;
		synchronized(mLocker)
		{
			ap=GetConnectedAccessPointImpl();
			if (ap==null)
			{
				if (WfLog.mLevel>=2)
					WfLog.Warn(mModule,"Got RSSI change while connected Wi-Fi network is unknown");
				return;
			}
			// The stored RSSI and its time come from the caller, not from the last scan.
			ap.SetRssi_dBm(newRssi_dBm, timestamp);
			// This check can also fire an expired phase timeout.
			if (ConditionsAllowReselection(TMergeReason.MGR_NORMAL_SCAN))
			{
				largeRssiChange=mRssiChange.OnRssiChange(newRssi_dBm);
	
				if (largeRssiChange)
					possibleReselection=true;  
			}
		}
		WifiRssiChanged notif=new WifiRssiChanged(timestamp,newRssi_dBm);
		mBehaviorMgr.Notify(notif);
		if (possibleReselection)
		{
			if (WfLog.mLevel>=4)
				WfLog.Debug(mModule,"Initiating scan due to signigicant change in RSSI of connected Wi-Fi ("+newRssi_dBm+")");
			// The scan starts outside the lock; its results come back through Scanner_OnResults.
			mScanner.Scan();
		}
	}


	/*
	 * This method returns the timestamp of the newest file of the community cache. 
	 * Returns zero if there is no community cache. 
	 */
	
	@Override
	public long GetCommCacheFileSystemTimestamp()
	{
		// Zero when the community cache is disabled.
		long timestamp=(mCommunityCache==null) ? 0 : mCommunityCache.NewestFileTimestamp();
		return timestamp;
	}
	
	@Override
	public BeaconItf BehaviorApProvider_GetConnectedBeacon()
	{
		AccessPoint connectedAp;
		BeaconItf beacon;
		synchronized(mLocker)
		{
			connectedAp=GetConnectedAccessPointImpl();
			// The live connected spot is returned, not a copy.
			beacon=(connectedAp==null) ? null : connectedAp;
		}
		return beacon;
	}
	
	
	@Override
	public BehaviorApProviderDataItf BehaviorApProvider_GetAllData(boolean resetConnectionFailureCounters)
	{
		// OPN figures are read first, without the lock; the rest is collected under it. Defaults
		// (-1 grades, -1 timestamp, CFR_NONE) stay when not connected or when the list is empty.
		int numWiFiCandidates=0;
		int totalApAround=0;
		int bestCandidateGrade=-1;
		int connectedGrade=-1;
		TConnFilter connFilter=TConnFilter.CFR_NONE;
		float connectedCapex=0;
		float connectedOpex=0;
		int connectedOpnNetworkId=-1;
		BeaconItf connectedBeacon=null;
		CnrScan bestCnr=null; 
		long LastScanTimestamp=-1;
		
		ArrayList<CnrScan> cnrScanList=new ArrayList<CnrScan>();
		
		// Get information, not requiring lock
		WfOpnWifiItf opn=ConnectedApOpn();
		if (opn!=null)
		{
			connectedCapex=opn.GetCapex();
			connectedOpex=opn.GetOpex();
			connectedOpnNetworkId=opn.GetNetworkId();
		}
		
		AccessPoint ap;
		AccessPoint ConnectedAp;
		CnrScan cnrScan;
		synchronized(mLocker)
		{
			int size=NumSpotsInList();
			ConnectedAp=GetConnectedAccessPointImpl();
			if (ConnectedAp!=null)
			{
				connectedBeacon=ConnectedAp;
				connectedGrade=ConnectedAp.GetWiFiQuality();
				connFilter=mSorter.GetConnFilter();
			}
			if (size!=0)
			{
				ap=mApList.get(0); // list is sorted by NumSpotsInList
				if (ap.IsConnectionCandidate())
				{
					bestCandidateGrade=ap.GetWiFiQuality();
					cnrScan=ApToCnrScan(ap);
					bestCnr=cnrScan;
				}
				for (int i=0;i<size;i++)
				{
					ap=mApList.get(i);
					// Candidates are counted before the aged and ad-hoc filter, so they are
					// counted even when they are left out of the scan list and total.
					if (ap.IsConnectionCandidate())
					{
						numWiFiCandidates++;
					}
					if (ap.IsAged() || ap.IsAdHoc())
						continue;
					totalApAround++;
					cnrScan=ApToCnrScan(ap);
					cnrScanList.add(cnrScan);
				}
				LastScanTimestamp=mLastScanTimestamp;
				// Failure counters are reset only when requested and the list is not empty, while
				// the lock is still held.
				if (resetConnectionFailureCounters)
					ResetBehaviorMgrConnectionFailureCounters();
			}
		}
		BehaviorApProviderDataItf providerData=CreateApProvidorData(numWiFiCandidates, totalApAround, bestCandidateGrade, connectedGrade,
			connFilter,	connectedCapex, connectedOpex, connectedOpnNetworkId,connectedBeacon, cnrScanList, bestCnr,LastScanTimestamp);
		
		return providerData;
	}
	
	
	private BehaviorApProviderDataItf CreateApProvidorData(int numWiFiCandidates, int totalApAround,
			int bestCandidateGrade, int connectedGrade,TConnFilter connFilter,float connectedCapex, float connectedOpex, int connectedOpnNetworkId,
			BeaconItf connectedBeacon,ArrayList<CnrScan> lst, CnrScan bestCnr,long lastScanTimestamp)
	{
		WfApProvidorData provider;
		BehaviorApProviderDataItf providerItf;
		provider=WfApProvidorData.Create(numWiFiCandidates, totalApAround, bestCandidateGrade, connectedGrade,
				connFilter,connectedCapex,connectedOpex, connectedOpnNetworkId, connectedBeacon, lst, bestCnr,lastScanTimestamp);
		providerItf=provider;
		return providerItf;
	}

	
	/**
	 * Tells MergeScanResults and PostMerge which steps to run: only NORMAL_SCAN ages spots, moves
	 * the scan time and may suggest reselection, and CONNECTED_SPOT_NOT_SEEN_IN_SCAN skips
	 * availability.
	 */
	private enum TMergeReason
	{
    	MGR_NORMAL_SCAN,
    	MGR_CONNECTED_SPOT_NOT_SEEN_IN_SCAN,
    	MGR_SPOC_CLICKED,
    	MGR_NOTIFICATION_CLEARED,
		/** This value is used only by PrioritizeNetworks. */
    	MGR_PRIORITIZE_NETWORKS 
    }
	
	/**
	 * Prefix of log strings built by the action helpers.
	 */
	private final static String mActionPrefix="(>) ";
}
