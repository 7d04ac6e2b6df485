package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.behave.notif.SimpleEvent;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.ThreadsFactoryItf;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TSessType;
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
import com.bratenor.uxt.WfUxt;
import com.bratenor.uxt.WfUxtItf;
import com.bratenor.uxt.WfUxtParamsItf;
import com.bratenor.xcpt.WfException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main class that gathers all behavior that required for collecting
 * connection information.
 */
class BehaviorMgr implements BehaviorMgrItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf
{
	private int mMaxItems = 300;


	/** 
	 * The observer to notify about changes in the
	 * statistics.
	 */
	private BehaviorMgrObserverItf mObserver;

	/**
	 * Allows defining how the traffic for the last session is computed when 
	 * 'shutting down' the behavior manager.
	 */
	private boolean mComputeDurationOnShutdown = true;

	/**
	 * Version of the WeFi platform that is running this code.
	 */
	private long mWefiVersion = 0;
   
	private WfUxt    mActiveUxt;

	private ArrayList<BehaviorMgrObserverItem> mForObserver;

	private WfUxtItf                     mUxt;

	private WfSampleList              mTrafficSampleList;

	private IncompleteMeasurements	mIncompleteMeasurements;
	
	private HashMap<Bssid, Integer>	mUnreportedNumConnFailures;
	private HashMap<Bssid, Integer>	mUnreportedNumInetFailures;

	// Last known state of the Wi-Fi card and of the screen.
	// 
	private TWiFiCardState mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
	private long           mWiFiCardStateChangeLocalTime;
	private TScreenState   mScreenState   = TScreenState.SST_SCREEN_OFF;
	
	// Current measurements being gathered
	//
	private WifiMeasurement   mWiFiMeasurement    = null;
	private CellMeasurement   mCellMeasurement    = null;
	private WimaxMeasurement  mWimaxMeasurement  = null;
	private NoConnMeasurement mNoConnMeasurement = null;
	
	private Event mEvent = null;

	private Storage       mStorage = null;
	private boolean       mSendingReport    = false;
	private PendingItems  mPendingItems     = null;

	private String mStorageDir = null;

	// mCellConnected is true, if measurement reports collection for the active cellular connection
	private boolean 		mCellConnected = false;
	
	private BehaveParams  mPersist = null;

	private Traffic mWeFiOwnTrafficPrevConnectionTraffic;

	/**
	 * Constructor for BehaviorMgr
	 */
	private BehaviorMgr()
	{
		mMaxItems = 300;
		mComputeDurationOnShutdown = true;
		mWeFiOwnTrafficPrevConnectionTraffic = new Traffic();
	}
	
	/**
	 * Creates the measurements, the storage and the persistence objects.
	 * @return 0 on success, otherwise an error code.
	 */
	private int Construct(String dir)
	{
		try
		{
			mStorageDir = WeFiFileUtils.NormalizeDir(dir);
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 1)
				WfLog.Err("BehaviorMgr", "Failure to set directory: " + e.toString());
			// Error codes returned: -1071 for a bad directory, -1003 when storage cannot be
			// created, -1070 for the persistence file.
			return -1071;
		}

		mWiFiMeasurement    = WifiMeasurement.Create();
		mCellMeasurement    = CellMeasurement.Create();
		mWimaxMeasurement   = WimaxMeasurement.Create();
		mNoConnMeasurement  = NoConnMeasurement.Create();
		mEvent              = Event.Create();
		
		mPendingItems = PendingItems.Create();
		mIncompleteMeasurements = IncompleteMeasurements.Create(dir);
		mForObserver = CreateObserverList();

		mTrafficSampleList = WfSampleList.Create();
		
		// BuildFileName concatenates without adding a separator, so mStorageDir must already end
		// with one. For example, "/data/wf/" gives "/data/wf/behave_storage.bin".
		final String storagePath = BuildFileName("behave_storage.bin");
		mStorage = Storage.Create(storagePath);
		if(mStorage == null )
		{
			return -1003;
		}
		
		
		String behave_params_path = BuildFileName("behave_params.bin");
		
		mPersist = BehaveParams.Create(behave_params_path);
		if( mPersist == null )
		{
			return -1070;			
		}
		
		mUnreportedNumConnFailures 	= new HashMap<Bssid,Integer>();
		mUnreportedNumInetFailures	= new HashMap<Bssid,Integer>();

		// Registration for polling is the last step. On any earlier failure the method returns
		// without registering, so polling never reaches a half-built manager.
		TimeFactoryItf tf = TimeGlobals.GetFactory();
		
		tf.AddTimePollingThreadObserver(this);
		return 0;
	}

	/**
	 * Builds the full path of a file in the storage folder.
	 * @param relFileName File name relative to the storage folder
	 * @return The full path
	 */
	private String BuildFileName(String relFileName)
	{
		return mStorageDir + relFileName;
	}

	/**
	 * Stores the pending items in one transaction and purges them.
	 */
	private void StorePendingItems()
	{
		int err = mStorage.StartTransaction();
		if( err == 0) 
		{
			err = DoStorePendingItems();
			if (err == 0)
			{
			
				mStorage.CommitTransaction();
				if (WfLog.mLevel >= 4)
					WfLog.Debug("BehaviorMgr", "Pending items saved");
			}
			else
			{
				mStorage.Rollback();
			}
		}
		// The pending items are purged whether the transaction committed, rolled back or never
		// started, so a failed save drops them instead of retrying. mSendingReport is cleared on
		// every path.
		mPendingItems.PurgeData();
		
		mSendingReport = false;
	}

	/**
	 * Adds Wi-Fi, cell, WiMAX, no-connection measurements and then events, in that order, and
	 * stops at the first non-zero code. The caller then rolls back the whole transaction, so a
	 * partial save is never committed.
	 */
	private int DoStorePendingItems()
	{
		ArrayList<WifiMeasurement> wifiMsrs = mPendingItems.GetWiFiMeasurements();
		int err;
		for (int i = 0; i < wifiMsrs.size(); i++)
		{
			WifiMeasurement m = wifiMsrs.get(i);
			err = mStorage.Add(m);
			if (err != 0)
			{
				if (WfLog.mLevel >= 1)
					WfLog.Err("BehaviorMgr", "Failed to save a pending Wi-Fi measurement: " + err);
				return err;
			}
		}

		ArrayList<CellMeasurement> cellMsrs = mPendingItems.GetCellMeasurements();
		for (int i = 0; i < cellMsrs.size(); i++)
		{
			CellMeasurement m = cellMsrs.get(i);
			err = mStorage.Add(m);
			if (err != 0)
			{
				if (WfLog.mLevel >= 1)
					WfLog.Err("BehaviorMgr", "Failed to save a pending cell measurement: " + err);
				return err;
			}
		}

		ArrayList<WimaxMeasurement> wimaxMsrs = mPendingItems.GetWimaxMeasurements();
		for (int i = 0; i < wimaxMsrs.size(); i++)
		{
			WimaxMeasurement m = wimaxMsrs.get(i);
			err = mStorage.Add(m);
			if (err != 0)
			{
				if (WfLog.mLevel >= 1)
					WfLog.Err("BehaviorMgr", "Failed to save a pending WiMAX measurement: " + err);
				return err;
			}
		}

		ArrayList<NoConnMeasurement> noConnMsrs = mPendingItems.GetNoConnMeasurements();
		for (int i = 0; i < noConnMsrs.size(); i++)
		{
			NoConnMeasurement m = noConnMsrs.get(i);
			err = mStorage.Add(m);
			if (err != 0)
			{
				if (WfLog.mLevel >= 1)
					WfLog.Err("BehaviorMgr", "Failed to save a pending non-conn measurement: " + err);
				return err;
			}
		}

		ArrayList<Event> evnts = mPendingItems.GetEvents();
		for (int i = 0; i < evnts.size(); i++)
		{
			Event e = evnts.get(i);
			err = mStorage.Add(e);
			if (err != 0)
			{
				if (WfLog.mLevel >= 1)
					WfLog.Err("BehaviorMgr", "Failed to save a pending measurement " + err);
				return err;
			}
		}

		return 0;
	}

	// From BehaviorMgrItf

	@Override public String TRecType2String(TRecType recType)
	{
		return WfEnumToString.RecTypeStr(recType);
	}

	@Override public String TRecTypeInteger2String(int recTypeAsInt)
	{
		// Returned unchanged when the integer does not map to a TRecType, because the conversion
		// exception is swallowed.
		String s = "bad record type";
		try
		{
			TRecType recType = TRecType.FromIntToEnum(recTypeAsInt);
			s = TRecType2String(recType);
		}
		catch (WfException e)
		{
		}
		return s;
	}

	@Override public String TSessType2String(TSessType sessType)
	{
		String s;
		switch (sessType)
		{
			case TST_AUTOMATIC:
				s = "automatic";
				break;
			case TST_MANUAL:
				s = "manual";
				break;
			// Sessions not decided by WeFi are labelled "external".
			case TST_NOT_DECIDED_BY_WEFI:
				s = "external";
				break;
			case TST_MONITOR_MODE:
				s = "Monitor";
				break;
			default:
				s = "unknown value";
				break;
		}
		return s;
	}

	@Override public String TSessTypeInteger2String(int sessTypeAsInt)
	{
		// Returned unchanged when the integer does not map to a TSessType.
		String s = "bad session type";
		try
		{
			TSessType sessType = TSessType.FromIntToEnum(sessTypeAsInt);
			s = TSessType2String(sessType);
		}
		catch (WfException e)
		{
		}
		return s;
	}

	/**
	 * Sets the version of the WeFi Platform that runs this Behavior Unit.
	 *
	 * @param WefiVersion : The version of the WeFi Platform.
	 */
	@Override public void SetWeFiVersion(long WefiVersion)
	{
		mWefiVersion = WefiVersion;
	}

	/**
	 * Interface for obtaining system settings state, etc.
	 * Registers this object as an observer of the system state manager.
	 * 
	 * @param systemStateMgr The system state manager
	 */
	@Override public void SetSystemStateMgr(WfSystemStateMgrItf systemStateMgr)
	{
		WfBehaveMeta.SetSystemStateMgr(systemStateMgr);
		// The initial screen state is read before registering as an observer, so the first
		// notification overwrites a known value.
		mScreenState = systemStateMgr.GetScreenState();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", "Screen start at start = " + mScreenState);
		systemStateMgr.AddObserver(this);
	}
	
	/**
	 * Sets the observer to notify about changes in the
	 * statistics.
	 */
	@Override public void SetObserver(BehaviorMgrObserverItf observer)
	{
		mObserver = observer;
	}

	/**
	 * This code update the mWiFiCardState.
	 * @param wifiCardState
	 */
	@Override public void SetWiFiCardState(TWiFiCardState wifiCardState)
	{
		mWiFiCardState = wifiCardState;
	}

	private long NoConnectionId()
	{
		return InNoConnMeasurement() ? mNoConnMeasurement.connectionId : -1L; 
	}

	/**
	 * @return Current connection ID or -1 if no connection.
	 */
	@Override public long GetConnectionId()
	{
		ConnMeasurement msr = GetCurrentConnectionMeasurement();
		// When no connection measurement exists, the no-connection measurement's ID is used. If
		// that is not active either, the result is -1.
		return msr != null ? msr.connectionId : NoConnectionId();
	}

	private ConnMeasurement GetCurrentConnectionMeasurement()
	{
		return ConnMeasurementByConnType(GetCurrentConnectioType());
	}

	private TConnType GetCurrentConnectioType()
	{
		// Priority is Wi-Fi, then cell, then WiMAX. LAN is the fallback when none of the three is
		// active.
		return InWifiMeasurement() ? TConnType.CNT_WIFI : 
			   InCellMeasurement() ? TConnType.CNT_CELL :
			   InWimaxMeasurement() ? TConnType.CNT_WIMAX : 
			   TConnType.CNT_LAN;
	}

	@Override public WfUxtParamsItf GetUxtParamsObject()
	{
		return mActiveUxt.GetParams();
	}
	/**
	 * Call when config params changed.
	 */
	@Override public void OnUxtConfigParamsChange_CALLSBACK()
	{
		// The activation switch is processed before mUxt sees the new configuration.
		OnPossibleUxtActivationSwitch_CALLSBACK();
		mUxt.OnConfigParamsChange();
	}

	//------------------------------------------------------------------------
	// WfSystemStateMgrObserverItf
	//------------------------------------------------------------------------

	@Override public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value)
	{
	}
	
	@Override public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value)
	{		
	}
	
	@Override public void SystemStateMgr_OnNewScreenState(TScreenState value)
	{
		long localTime = LocalTime();
		
		// Only the cell connection is split on a screen change. Wi-Fi and WiMAX sessions are left
		// running.
		TDisconnectReason param = TDisconnectReason.DSR_UNKNOWN;  // set to DSR_UNKNOWN = do not perform disconnection & re-connection 
		synchronized(this)
		{
			mScreenState = value;
			if( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "Screen state now = " + mScreenState); 
			// Screen-on always gives mUxt a chance at the UEID. A cell session is restarted only
			// if one is in progress.
			if( value == TScreenState.SST_SCREEN_ON)  
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "ScreenOn notification");
				mUxt.OnUeidAvailabilityChance();
				if(	InCellMeasurement() )
					param = TDisconnectReason.DSR_SCREEN_TURNED_ON; // new cell-phone session should start 
			}
			else  // value == TScreenState.SST_SCREEN_OFF 
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "ScreenOff notification");
				if(	InCellMeasurement() )
					param = TDisconnectReason.DSR_SCREEN_TURNED_OFF; // current cell-phone session should stop 
			}
		} 
		// The virtual disconnection runs outside the lock, which is then taken again for the
		// store. localTime was read before the first lock, so both steps use the same time even if
		// another notification slips in between.
		if( param != TDisconnectReason.DSR_UNKNOWN )
		{
			PerformCellVirtualDisconnectionAndConnection_CALLSBACK(localTime,param);
			
			synchronized(this)
			{
				// Regular update measurement file, when screen is turned off.
				if (value != TScreenState.SST_SCREEN_ON)
					StoreTempCell();
			}
		}
		TellObserver();
	}

	@Override public void SystemStateMgr_OnNewScreenLock(TScreenLock value)
	{		
	}
	
	@Override public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long totalRx, long totalTx)
	{
		// These values are read before the lock is taken, so none of the _CALLSBACK calls runs
		// while this object is locked.
		int provisionId = ProvisionId_CALLSBACK();
		int packageGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
		int chargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();

		boolean say_off = false;
		long localTime;
		synchronized (this)
		{
			localTime = LocalTime();
			LayerTwoConn l2conn = mIncompleteMeasurements.mWiFiSession ;
			if (state == TWiFiCardState.WCD_SWITCHED_ON)
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "WiFiOn event");
				// If either counter is negative, both are reset. For example, totalRx = -1 with
				// totalTx = 500 gives 0 and 0, so the session starts from a consistent zero
				// baseline.
				if (totalRx < 0 || totalTx < 0) // Such values should never be given, but to be sure:
				{
					if (WfLog.mLevel >= 2)
						WfLog.Warn("BehaviorMgr", "Got WiFiOn, but card traffic is negative. Assuming card traffic is zero.");
					totalRx = totalTx = 0;
				}
				// Initialize the incomplete measurement
				l2conn.SetTotal(localTime, new Traffic(totalRx, totalTx));
				l2conn.MarkAllAsSent();				
                l2conn.SetTrafficMakesSense(true);
				l2conn.ClearThroughput();
				InitEvent(localTime, TRecType.RTP_WIFI_ENABLED);
				StoreEvent(localTime);
			}
			else  // state == WCD_SWITCHED_OFF 
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "WiFiOff event");
				// The Wi-Fi connection is concluded while the session still holds its totals.
				// l2conn.Zero() is called only afterwards.
				HandleEndOfWiFiConnection(localTime, 
						 	 TDisconnectReason.DSR_WIFI_DISABLED, TVirtualSession.VS_NON_VIRTUAL_SESSION,
						 	 provisionId,packageGroup,chargePercent);
				l2conn.Zero();
				l2conn.SetTrafficMakesSense(true);
				InitEvent(localTime, TRecType.RTP_WIFI_DISABLED);
				StoreEvent(localTime);
				say_off = true;
			}
			mWiFiCardState = state;
			mWiFiCardStateChangeLocalTime = localTime;
			mIncompleteMeasurements.StoreSelf();
		}
		// The no-connection measurement is started only on switch-off, after the lock is released
		// and with the same localTime that closed the Wi-Fi connection.
		if (say_off)
			StartNoConnMeasurement_CALLSBACK(localTime);
		TellObserver();
	}

	@Override public void SystemStateMgr_OnNewCellCardState(TCellCardState state, long totalRx, long totalTx)
	{
		int provisionId = ProvisionId_CALLSBACK();
		int packageGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
		int chargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();

		synchronized ( this )
		{
			long localTime = LocalTime();
			LayerTwoConn l2conn = mIncompleteMeasurements.mCellSession;

			if ( state == TCellCardState.CCS_SWITCHED_ON )	
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "CellOn notification");
				l2conn.SetTotal(localTime, new Traffic(totalRx, totalTx));
				l2conn.MarkAllAsSent();
				l2conn.ClearThroughput();
			}
			else
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "CellOff notification");

				ConcludeCellMeasurement(localTime, provisionId, packageGroup, chargePercent, TVirtualSession.VS_NON_VIRTUAL_SESSION);
				
				// Cleared only after the cell measurement has been concluded.
				mCellConnected = false;
				
				l2conn.Zero();
			}
			// Applied in both branches, after the totals were either re-based on switch-on or
			// zeroed on switch-off.
			l2conn.SetTrafficMakesSense(true);
			mIncompleteMeasurements.StoreSelf();
		}
		TellObserver();
	}

	@Override public void SystemStateMgr_OnBatteryChargeRate(int percent)
	{
	}

	/**
	 * Distributes the new charging state to the active measurements.
	 */
	@Override public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value)
	{
		synchronized(this)
		{
			// Every active measurement type receives the new state and is stored, not only the
			// current connection.
			if( InCellMeasurement() )
			{
				mCellMeasurement.UpdateBatteryCharge(value);
				StoreTempCell(); 
			}
			if( InWimaxMeasurement() )
			{
				mWimaxMeasurement.UpdateBatteryCharge(value);
				StoreTempWimax(); 
			}
			if( InWifiMeasurement() )
			{
				mWiFiMeasurement.UpdateBatteryCharge(value);
				StoreTempWiFi(); 
			}
			if( InNoConnMeasurement() )
			{
				mNoConnMeasurement.UpdateBatteryCharge(value);
				StoreTempNoConn(); 
			}
			
		}
		TellObserver();
	}
	
	@Override public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value)
	{		
	}
	
	//------------------------------------------------------------------------
	// WfTimePollingThreadObserverItf
	//------------------------------------------------------------------------

	@Override public void TimePollingThread_OnPolling(long globalTime)
	{
		OnTimePolling();
		mUxt.OnTimePolling();
	}

	/**
	 * Called periodically by the polling thread. Launches an asynchronous
	 * operation that starts a virtual session when needed.
	 */
	private void OnTimePolling()
	{
		// A new asynchronous operation is launched on every poll. Throwable is caught so a launch
		// failure becomes a crash report and is not thrown back into the polling thread.
		try 
		{
			ThreadsFactoryItf factory = ThreadsGlobals.GetFactory();
			factory.LaunchAsyncOperation(this);
		}
		catch (Throwable t) 
		{
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION,
									"Failed to create thread for starting virtual session", 
									t, t.getMessage());
		}
	}

	//------------------------------------------------------------------------
	// WfAsyncItf
	//------------------------------------------------------------------------

	@Override public int StartLongOperation()
	{
		// Always reports success. The virtual-session work has no error path here.
		StartVirtualSessionIfMaxDurationElapsed_CALLSBACK();
		return 0;
	}	
	
	/** 
	 * start virtual session (could be exit session+new session or start session). uses local time
	 */
	private void StartVirtualSessionIfMaxDurationElapsed_CALLSBACK()
	{
		// Each connection type is checked independently against the same localTime, so one poll
		// can split several sessions at once.
		long localTime = LocalTime();
		if( mWiFiMeasurement.BeyondLatestTime(localTime) )
		{
			if( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", VirtualDueToTimeLog("Wi-Fi",mWiFiMeasurement,localTime));
			PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(localTime, TDisconnectReason.DSR_FULL_HOUR_ELAPSED);
		}
			
		if( mCellMeasurement.BeyondLatestTime(localTime) )
		{
			if( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", VirtualDueToTimeLog("cell",mCellMeasurement,localTime));
			PerformCellVirtualDisconnectionAndConnection_CALLSBACK(localTime, TDisconnectReason.DSR_FULL_HOUR_ELAPSED);
		}
			
		if( mWimaxMeasurement.BeyondLatestTime(localTime) )
		{
			if( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", VirtualDueToTimeLog("WiMAX",mWimaxMeasurement,localTime));
			PerformWimaxVirtualDisconnectionAndConnection_CALLSBACK(localTime, TDisconnectReason.DSR_FULL_HOUR_ELAPSED);
		}
	}

	private static String VirtualDueToTimeLog(String conn, ConnMeasurement msr, long localTime)
	{
		return  "Virtual " + conn + " session after max time: " + NameAndTimeString("started",msr.crTmLcl) + NameAndTimeString(",current",localTime);
	}

	private int Handle(SimpleEvent notif)
	{
		if( WfLog.mLevel >= 4 )
			WfLog.Debug("BehaviorMgr", "SimpleEvent: recType=" + TRecType2String(notif.RecType()));
		synchronized(this)
		{
			// Initializing and storing happen under one lock, so another thread cannot replace
			// mEvent in between.
			InitEvent(notif, notif.RecType());
			return StoreEvent(notif);
		}
	}

	private int Handle(CnrEventInternetVerificationResult notif)
	{
		LogCnrEvent(notif);
		return HandleInternetVerificationResult(notif);
	}
	
	private int HandleInternetVerificationResult(final CnrEventInternetVerificationResult notif)
	{
		// The notification is read before the lock. The failure is recorded before the connection
		// state is updated.
		boolean inet = notif.HasInternet();
		boolean captive = notif.IsCaptive();
		synchronized (this)
		{
			if( !inet )
				HandleInternetVerificationFailure(notif);
			return HandleInternetConnectionState(inet, captive);
		}
	}
	
	// State of internet availability maintained in mWiFiMeasurement and is not tracked in memory out of measurement period.
	//
	private int HandleInternetConnectionState(boolean inet, boolean captive)
	{
 
		// Without an active Wi-Fi measurement there is no connectionId to attach the state to, so
		// the result is dropped with -1041.
		if( !InWifiMeasurement() )  // connectionId is not defined
			return -1041;


		TInetState enumState = TInetState.INS_UNKNOWN;
		// Internet availability wins: captive is consulted only when there is no internet. For
		// example, inet=true with captive=true gives INS_INET_AVAILABLE.
		if( inet )
			enumState = TInetState.INS_INET_AVAILABLE;
		else if( captive )
			enumState = TInetState.INS_INET_UNAVAILABLE_CAPTIVE;
		else
			enumState = TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE;
		
		// Stored as the enum's integer value narrowed to a byte.
		mWiFiMeasurement.inetState = (byte)enumState.FromEnumToInt();
		return 0;
	}
	
}
