/*
 * Decides whether network-costly actions may run now: bandwidth tests, server talks, behavior
 * reports and community cache downloads. Each decision uses the connection type, per-type counters
 * and limits, and time intervals. Create builds one shared instance, registers config observers
 * for the limit and interval paths, and reloads the persisted cell timestamps. A yes from the BW
 * checks or the cell behavior check records a timestamp or bumps a counter right away, so a yes
 * counts as use. Server talks and cache downloads are counted by their *Completed call, which
 * relies on state left by the preceding Can* call.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.WfWimaxMgrItf;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.CriticalLocker;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.util.HashMap;
import java.util.Map;

public class WfTrafficReduction implements WfTrafficReductionItf, WfConnectionChangeNotifierItf {
	
    private static final String module = "TrfcRdct";	

	/**
	 * Thresholds for the cell server-talk decision: 30 km becomes 30,000 m, and 11 hours becomes
	 * 39,600,000 ms.
	 */
	private static final double LONG_DISTANCE_KM = 30;	
	private static final long LOCATION_FRESHNESS_MINUTES = 10;
	private static final long LONG_TIME_NO_TALK_HOURS = 11;
	
	/**
	 * Cap on the BSSIDs kept in mBwTimestampsForWiFi; SaveBwWifiTimestamps trims the map back to
	 * it.
	 */
	static private final int MAX_AP_DATA_ENTRIES = 10;
	
	private static WfTrafficReduction mTheInstance = null;
	
	/**
	 * Builds the instance on the first call only, and later calls ignore their arguments.
	 * Construct runs before the instance is published, so if it throws, mTheInstance stays null
	 * and a later Create tries again.
	 */
	static public WfTrafficReduction Create(WfConfigItf config, BehaviorMgrItf behaviorMgr, CriticalLocker locker) throws WfException {
		if (mTheInstance == null) {
			WfTrafficReduction self = new WfTrafficReduction(config, locker);		
			self.Construct(config, behaviorMgr);				
			mTheInstance = self;
		}
		return mTheInstance;
	}
	
	/**
	 * Throws NullPointerException until Create has succeeded.
	 */
	static public WfTrafficReduction GetInstance() {
		if (mTheInstance == null) {
			throw new NullPointerException("Traffic Reduction was not initialized");
		}
		return mTheInstance;
	}
	
	private WfTrafficReduction(WfConfigItf config, CriticalLocker locker) {
		mConfig = config;
		mLocker = locker;
	}
	
	/**
	 * Must finish before any decision method is used. It creates the counters, the WiFi timestamp
	 * map and the manager references those methods use, registers config observers for the limit
	 * and interval paths, and then reloads the persisted cell timestamps.
	 */
	private void Construct(WfConfigItf config, BehaviorMgrItf behaviorMgr) throws WfException {
		WfTrafficReductionConfigStr.Init();
		mLimitsAndCounters = WfTrafficReductionLimitsAndCounters.Create(config, behaviorMgr);
		mBwTimestampsForWiFi = new HashMap<Bssid, Long>();
		mCellMgr = CoreFactory.GetCellMgr();
		mWimaxMgr = CoreFactory.GetWimaxMgr();
		mApMgr = (ApMgrInternalItf) CoreFactory.GetApMgr();
		
		WfConfigObserverItf cfgObserver = WfTrafficReductionLimitsConfigObserver.Create(this);
		config.AddObserver("/wefi/runtime/traffic_reduction/limits", cfgObserver);
		cfgObserver = WfTrafficReductionIntervalsConfigObserver.Create(this);
		config.AddObserver("/wefi/runtime/traffic_reduction/intervals", cfgObserver);
		InitTimestamps();
	}
	
	/**
	 * Reads the last cell BW and behavior timestamps written by StoreTimestamp, or 0 when none
	 * were saved, so intervals carry across restarts.
	 */
	private void InitTimestamps() {
		String connTypeStr = WfTrafficReductionConfigStr.ConnType(TConnType.CNT_CELL);
		String bandwidthPath = WfTrafficReductionConfigStr.TimestampPath("bandwidth");
		String behaviorPath = WfTrafficReductionConfigStr.TimestampPath("behavior");
		mTimestampForBwOnCell = mConfig.GetInt64(bandwidthPath, connTypeStr, (long)0);
		mTimestampForBehaviorOnCell = mConfig.GetInt64(behaviorPath, connTypeStr, (long)0);
	}

	@Override
	public boolean CanTestBw(TConnType connType) throws WfException {
		boolean res = false;
		switch (connType) {
		case CNT_CELL:
		case CNT_WIMAX:
			res = CanTestCellBw();
			break;
		case CNT_WIFI:
			res = CanTestWifiBw();
			break;
		default:
			if (WfLog.mLevel >= 2) WfLog.Warn(module, "unsupported connection type");
			break;
		}
		return res;
	}
	
	@Override
	public void SetForceTalk(boolean isForce) {
		mIsForce = isForce;
	}
	
	@Override
	public void SetIsForBehavior(boolean isForBehavior) {
		mIsForBehavior = isForBehavior;
	}
	
	/**
	 * Requires that the WiFi BW limit is not reached and that an AP is connected; the per-BSSID
	 * interval check follows in OkToTestBwForAp.
	 */
	private boolean CanTestWifiBw() {
		boolean res = false;
		synchronized (mLocker) {
			if (!mLimitsAndCounters.IsLimitReached(TTrafficReductionLimits.TRL_BW_LIMIT_WIFI)) {
				AccessPointItf ap = mApMgr.GetConnectedAccessPoint();
				if (ap != null) {
					res = OkToTestBwForAp(ap.GetBssid());
				}
			}
		}
		if (WfLog.mLevel >= 4) WfLog.Debug(module, "Can test BW on WiFi: " + res);
		return res;
	}

	/**
	 * A yes here consumes a test: the timestamp is stored and the counter incremented inside the
	 * same lock, so two concurrent callers cannot both pass.
	 */
	private boolean CanTestCellBw() {
		boolean res = false;
		synchronized (mLocker) {
			if (!mLimitsAndCounters.IsLimitReached(TTrafficReductionLimits.TRL_BW_LIMIT_CELL)) {
				if (mLimitsAndCounters.HasBwIntervalElapsed(TTrafficReductionLimits.TRL_BW_LIMIT_CELL, mTimestampForBwOnCell)) {
					res = true;
					SetTimestampForBwOnCell();
					mLimitsAndCounters.IncrementCounter(TTrafficReductionLimits.TRL_BW_LIMIT_CELL);
				}
			}
		}
		if (WfLog.mLevel >= 4) WfLog.Debug(module, "Can test BW on cell: " + res);
		return res;
	}
	
	/**
	 * A BSSID with no stored time may test at once; a known one must wait out the WiFi BW interval
	 * from its own last test. A yes records the time and increments the WiFi BW counter; a null
	 * BSSID is refused.
	 */
	private boolean OkToTestBwForAp(Bssid bssid) {
		boolean res = false;
		if (bssid != null) {
			Long timestamp = mBwTimestampsForWiFi.get(bssid);
			if (timestamp == null) {
				if (WfLog.mLevel >= 4) WfLog.Debug(module, "BW test for " + SafeString(bssid) + " was never done before, no need to check interval");
				res = true;
			} else {
				boolean isIntervalElapsed = mLimitsAndCounters.HasBwIntervalElapsed(TTrafficReductionLimits.TRL_BW_LIMIT_WIFI, timestamp.longValue());
				if (isIntervalElapsed) {
					res = true;
				}
			}
			if (res) {
				SaveBwWifiTimestamps(bssid);
				mLimitsAndCounters.IncrementCounter(TTrafficReductionLimits.TRL_BW_LIMIT_WIFI);
			}
		}
		if (WfLog.mLevel >= 4) WfLog.Debug(module, "Can test BW for bssid " + SafeString(bssid) + ": " + res);
		return res;
	}
	
	/**
	 * Keeps at most MAX_AP_DATA_ENTRIES BSSIDs. On overflow it first drops every entry whose
	 * interval has elapsed, because a missing entry and an elapsed one both allow a test. Only if
	 * the map is still over the cap does it remove the entry with the oldest timestamp. Example:
	 * an 11th entry is added and 2 entries have expired; 9 remain and nothing more is removed.
	 */
	private void SaveBwWifiTimestamps(Bssid bssid) {
		long now = GmtTime();
		Long timestamp = new Long(now);
		synchronized (mLocker) {
			mBwTimestampsForWiFi.put(bssid, timestamp);
			if (mBwTimestampsForWiFi.size() > MAX_AP_DATA_ENTRIES) {
				// Starts at the new timestamp, so only entries strictly older than now can be
				// chosen for eviction.
				Long leastRecentTimestamp = timestamp;
				Bssid leastRecentBssid = null;
				WfHashMapIterator<Bssid, Long> iter = new WfHashMapIterator<Bssid, Long>(mBwTimestampsForWiFi);
				while (iter.hasNext()) {
					Map.Entry<Bssid,Long> entry = iter.next();
					Bssid curBssid = entry.getKey();
					Long curTimestamp = entry.getValue();
					if (mLimitsAndCounters.HasBwIntervalElapsed(TTrafficReductionLimits.TRL_BW_LIMIT_WIFI, curTimestamp.longValue())) {
						iter.remove();
					} else {
						if (curTimestamp < leastRecentTimestamp) {
							leastRecentTimestamp = curTimestamp;
							leastRecentBssid = curBssid;
						}
					}
				}
				if (mBwTimestampsForWiFi.size() > MAX_AP_DATA_ENTRIES) {
				    mBwTimestampsForWiFi.remove(leastRecentBssid);
				}
			}
		}
	}
	
	@Override
	public boolean CanStartServerTalkerConversation(boolean isRegistered) {
		boolean result = DoCanStartServerTalkerConversation(isRegistered);
		if (WfLog.mLevel >= 4) WfLog.Debug(module, "Can start server talk: " + result + " (cell=" + mServerTalkerConnectionIsCellular + ")");
		return result;
	}

	/**
	 * The connection kind is read outside the lock, and the lock then covers the decision. Forcing
	 * returns before the cellular flag is updated, so the flag keeps its previous value.
	 */
	private boolean DoCanStartServerTalkerConversation(boolean isRegistered) {
		boolean connectionIsCellular = ConnectionIsCellular();
		synchronized (mLocker) {
			if (mIsForce) {
				return ServerTalkDecision(true, "Force talk");
			}
			// Remembered so that ServerTalkerConversationCompleted updates cell-talk state and the
			// cell packet counter only for talks started on cell.
			mServerTalkerConnectionIsCellular = connectionIsCellular;
			if (!mServerTalkerConnectionIsCellular) {
				return ServerTalkDecision(true, "Connection is not cellular (probably Wi-Fi)");
			}
			return CanStartServerTalkOnCell(isRegistered);
		}
	}
	
	/**
	 * Checks run in priority order. The packet limit blocks even registration; then come
	 * registration, a change in visible Wi-Fi relative to the decisive AP, 11 hours since the last
	 * cell talk, and 30 km moved since it.
	 */
	private boolean CanStartServerTalkOnCell(boolean isRegistered) {
		if (mLimitsAndCounters.IsLimitReached(TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL)) {
			return ServerTalkDecision(false, "Traffic limit");
		}
		if (!isRegistered) {
			return ServerTalkDecision(true, "Need to register");
		}
		// The decisive AP is null when no AP was seen at the last cell talk or when connection
		// loss cleared it, so any AP now in scan counts as new.
		if (mDecisiveAp == null) {
			if (mApMgr.IsAnyAccessPointInScan()) {
				return ServerTalkDecision(true, "Wi-Fi around and were not before");
			}
		} else {
			if (!mApMgr.IsBssidInScan(mDecisiveAp)) {
				return ServerTalkDecision(true, "Decisive Wi-Fi AP disappeared");
			}
		}
		if (LongTimeHasPassedSinceServerTalkerAttempt()) {
			return ServerTalkDecision(true, "Long time passed since last talk");
		}
		if (LongDistanceTravelledSinceServerTalkerSuccess()) {
			return ServerTalkDecision(true, "Long distance travelled since last talk");
		}			
		return ServerTalkDecision(false, "No reason to talk");
	}
	
	/**
	 * Uses local time, the same clock that ServerTalkerConversationCompleted uses to set
	 * mLastCellServerTalkerTime. Before any cell talk that field is 0, so the gap is the whole
	 * local time value.
	 */
	private boolean LongTimeHasPassedSinceServerTalkerAttempt() {
		long now = LocalTime();
		return ((now - mLastCellServerTalkerTime) > (LONG_TIME_NO_TALK_HOURS * 60 * 60 * 1000));
	}
	
	/**
	 * Without a fresh fix this never triggers. With no location stored from the last cell talk,
	 * any fresh fix triggers; otherwise the fix must be more than 30,000 m away.
	 */
	private boolean LongDistanceTravelledSinceServerTalkerSuccess() {
		WfCoordinates here = Here();
		   if (here == null) {
			   // no fresh location
			   return false;
		   }
		   if ((mLastCellServerTalkerLocation == null) ||
			   (WfEarthUtils.DistanceInMeters(mLastCellServerTalkerLocation, here) > (LONG_DISTANCE_KM * 1000))) {
			   return true;
		   } else 
			   return false;
	}
	
	@Override
	public boolean CanSendBehaviorReport() {
		boolean connectionIsCellular = ConnectionIsCellular();
		synchronized (mLocker) {
			if (mIsForce) {
				return BehaviorSendingDecision(true, "Force talk");
			}
			if (mIsForBehavior) {
				return BehaviorSendingDecision(true, "Sending behavior triggered server talk");
			}
			if (connectionIsCellular) {
				if (mLimitsAndCounters.HasBehaviorIntervalElapsed(TTrafficReductionLimits.TRL_BEHAVIOR_LIMIT_CELL, mTimestampForBehaviorOnCell)) {
					SetTimestampForBehaviorOnCell();
					return BehaviorSendingDecision(true, "Enough time elapsed since last report sent on cell");
				} else {
					return BehaviorSendingDecision(false, "Not enough time elapsed since last report sent on cell");
				}
			}
			return BehaviorSendingDecision(true, "Connection is not cellular (probably Wi-Fi)");
		}
	}
	
	@Override
	public void ServerTalkerConversationCompleted(TServerTalkerCompletion result) {
		synchronized (mLocker) {
			if (mServerTalkerConnectionIsCellular) {
				mDecisiveAp = mApMgr.StrongestBssid();
				mLastCellServerTalkerLocation = Here();
				mLastCellServerTalkerTime = LocalTime();
				if (WfLog.mLevel >= 4) WfLog.Debug(module, "Server Talker done: success=" + 
						(result == TServerTalkerCompletion.STC_SUCCESS) + ",decisive=" + SafeString(mDecisiveAp));
				mLimitsAndCounters.IncrementCounter(TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL);
			}
		}
	}

	@Override
	public long LastCellServerTalkTime() {
		synchronized (mLocker) {
			return mLastCellServerTalkerTime;
		}
	}

	@Override
	public boolean CanDownloadCommunityCacheFiles() {
		boolean canDownload = true;
		synchronized (mLocker) {
			if (mIsForce) {
				return CacheDownloadDecision(true, "Force Talk");
			}
			if (mApMgr.HasWiFiIpConnection()) {
				mCacheFileLimitType = TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_WIFI;
			} else {
				mCacheFileLimitType = TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL;
			}
			if (mLimitsAndCounters.IsLimitReached(mCacheFileLimitType)) {
				canDownload = false;
			}
		    return CacheDownloadDecision(canDownload, " limit (" + WfTypeStr.TTrafficReductionLimits_(mCacheFileLimitType) + ") " + (canDownload ? "not reached" : "reached"));
		}
	}
	
	@Override
	public void CommunityCacheFilesDownloadCompleted() {
		synchronized (mLocker) {
			if (WfLog.mLevel >= 4) WfLog.Debug(module, "Download cache done: type=" + WfTypeStr.TTrafficReductionLimits_(mCacheFileLimitType));
			mLimitsAndCounters.IncrementCounter(mCacheFileLimitType);
		}
	}
	
	public void SetLimit(TTrafficReductionLimits limitType, int limitValue) {
		synchronized (mLocker) {
			mLimitsAndCounters.SetLimit(limitType,  limitValue);
		}
	}
	
	public void SetInterval(TTrafficReductionLimits limitType, int value) {
		synchronized (mLocker) {
			mLimitsAndCounters.SetInterval(limitType, value);
		}
	}

	// WfConnectionChangeNotifierItf
	@Override
	public void ConnectionChange_OnConnectionChange() {
		// Losing both cell and WiMAX clears the decisive AP, so the next cell decision falls back
		// to asking whether any AP is in scan.
		synchronized (mLocker) {
			if (!mCellMgr.IsCellConnected() && !mWimaxMgr.IsWimaxConnected()) {
				mDecisiveAp = null;
			}
		}
	}

	@Override
	public void ConnectionChange_OnCredentialsChanged() {
		// We do nothing
	}

	/**
	 * Cell or WiMAX must be connected, and a Wi-Fi IP connection overrides both.
	 */
	private boolean ConnectionIsCellular() {
		return (mCellMgr.IsCellConnected() || mWimaxMgr.IsWimaxConnected()) && !mApMgr.HasWiFiIpConnection();
	}

	/**
	 * Within this class it is called under mLocker. The value is kept in memory and also persisted
	 * to config for InitTimestamps.
	 */
	public void SetTimestampForBwOnCell() {
		long now = GmtTime();
		mTimestampForBwOnCell = now;
		StoreTimestamp("bandwidth", TConnType.CNT_CELL, now);
	}
	
	public void SetTimestampForBehaviorOnCell() {
		long now = GmtTime();
		mTimestampForBehaviorOnCell = now;
		StoreTimestamp("behavior", TConnType.CNT_CELL, now);
	}
	
	/**
	 * Any failure, including a connection type with no config name, is logged as a warning and
	 * swallowed, so the in-memory timestamp stays updated even when persisting fails.
	 */
	private void StoreTimestamp(String subject, TConnType connType, long value) {
		try {
			String connTypeStr = WfTrafficReductionConfigStr.ConnType(connType);
			if (connTypeStr == null) {
				throw new WfException("Connection type is not assigned with a WfConfig value name");
			}
			String confPath = WfTrafficReductionConfigStr.TimestampPath(subject);
			mConfig.SetInt64(confPath, connTypeStr, value);
		} catch (Exception e) {
			if (WfLog.mLevel >= 2) WfLog.Warn(module, "Cannot store timestamp for connType=" + connType + ": " + e.toString());
		}
	}
	
	private static String SafeString(Bssid bssid) {
		return bssid != null ? bssid.toString() : WfStringUtils.NullString();
	}
	
	private static long GmtTime() {
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		return timeFactory.GmtTime();
	}
	
	private static long LocalTime() {
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		return timeFactory.LocalTime();
	}
	
	/**
	 * Returns coordinates only when the location manager has a fix no older than 10 minutes
	 * (600,000 ms); otherwise returns null.
	 */
	private static WfCoordinates Here() {
		WfCoordinates here = null;
		WfLocationMgrItf locationMgr = CoreFactory.GetLocationMgr();
		if (locationMgr.HasFreshLocation(LOCATION_FRESHNESS_MINUTES * 60 * 1000)) {
			here = WfCoordinates.Create(locationMgr.GetLatitude(), locationMgr.GetLongitude());
		}
		return here;
	}
	
	/**
	 * Logs the decision and its reason at debug level and returns the decision unchanged.
	 */
	private static boolean ServerTalkDecision(boolean decision, String reason) {
		if (WfLog.mLevel >= 4) WfLog.Debug(module, "Server Talk decision: " + decision + ",reason=" + reason);
		return decision;
	}
	
	private static boolean BehaviorSendingDecision(boolean decision, String reason) {
		if (WfLog.mLevel >= 4) WfLog.Debug(module, "Behavior sending decision: " + decision + ",reason=" + reason);
		return decision;
	}
	
	private static boolean CacheDownloadDecision(boolean decision, String reason) {
		if (WfLog.mLevel >= 4) WfLog.Debug(module, "Cache download decision: " + decision + ",reason=" + reason);
		return decision;
	}
	
	private boolean mIsForce;
	private boolean mIsForBehavior;
	private WfCellMgrItf mCellMgr;
	private WfWimaxMgrItf mWimaxMgr;
	private ApMgrInternalItf mApMgr;
	private CriticalLocker mLocker;

	private WfConfigItf mConfig; 
	private WfTrafficReductionLimitsAndCounters mLimitsAndCounters;
	
	/**
	 * Strongest BSSID seen at the last completed cell talk; its disappearance from scan triggers a
	 * new talk.
	 */
	private Bssid mDecisiveAp;
	/**
	 * GMT time of the last WiFi BW test for each BSSID.
	 */
	private HashMap<Bssid, Long> mBwTimestampsForWiFi;
	private long mTimestampForBwOnCell;
	private long mTimestampForBehaviorOnCell;
	private boolean mServerTalkerConnectionIsCellular;
	private WfCoordinates mLastCellServerTalkerLocation;
	private long mLastCellServerTalkerTime;
	/**
	 * Limit type chosen by the last cache download check; it starts as the cell type.
	 */
	private TTrafficReductionLimits mCacheFileLimitType = TTrafficReductionLimits.TRL_CACHE_FILE_LIMIT_CELL;
}
