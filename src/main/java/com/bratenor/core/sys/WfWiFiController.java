/*
 * Decides when to ask the system to switch the Wi-Fi card on or off, reacting to system-state,
 * location, cell, connection, configuration and timer callbacks. Almost every callback ends in
 * RespondToStateChange, which reads the last known card state and, under the object lock, checks
 * the restrictions and collects a bit field of reasons; outside the lock it notifies the behavior
 * manager and calls the system request provider. Settings are loaded from the configuration tree
 * and observed there, and the last switch is saved there so it survives a restart. A card switch
 * not preceded by a pending request counts as manual and disables control for the user, and a
 * timer re-enables it after the suspend minutes. Create must be used, so that registration and the
 * first evaluation run only after the collaborators are stored.
 */
package com.bratenor.core.sys;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOff;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOn;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.core.ConnPickerItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.core.WfConnectionChangeNotifierItf;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.impl.WfCellMgr;
import com.bratenor.core.impl.WfCellMgrObserverItf;
import com.bratenor.core.impl.WfConnectionChangeBroadcaster;
import com.bratenor.core.impl.WfTypeStr;
import com.bratenor.core.loc.WfWiFiTileLocalCache;
import com.bratenor.core.type.TInitMode;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TWiFiSwitchReason;
import com.bratenor.types.loc.TLocationSource;
import com.bratenor.types.loc.WfCoordinates;
import com.bratenor.types.loc.WfEarthUtils;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.loc.WfLocationMgrObserverItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.TWiFiSwitchRestriction;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Implements the observer interfaces so one instance receives every event it reacts to, and the
 * data interfaces so callers can query the same state it decides on; GetSwitchOnData and
 * GetSwitchOffData both return this instance.
 */
public class WfWiFiController implements
		WfWiFiControllerApObserverItf,
		WfSystemStateMgrObserverItf,
		WfLocationMgrObserverItf,
		WfConnectionChangeNotifierItf,
		WfCellMgrObserverItf,
		WfConfigObserverItf,
		WfWiFiControllerDataItf,
		WfWiFiSwitchOnDataItf,
		WfWiFiSwitchOffDataItf,
		WfTimerObserverItf
{
    /**
     * Tag passed to the log calls in this class.
     */
    private static final String module="WiFiControl";
    /**
     * Carrier-level key; only its enabled value is read and observed, into
     * mControlEnabledByCarrier.
     */
    private final static String CARRIER_PREFS_PATH = "/wefi/runtime/carrier/wifi_control";
    /**
     * Runtime key under which the last switch record is kept (see LastSwitchKey); it is not
     * observed, only written by SyncLastSwitch.
     */
    private final static String RUNTIME_KEY = "/wefi/runtime/wifi_control";
    
    /**
     * Value and sub-key names under the user preference path; on and off also name the sub-keys
     * that group switch-on and switch-off settings, and are the strings LastSwitchTypeStr returns.
     */
    private final static String on="on";
    private final static String off="off";
    private final static String favoriteLocation="favoriteLocation";
    private final static String pluggedIn="pluggedIn";
    private final static String wefiStart="wefiStart";
    private final static String trigger="trigger";
    private final static String enabled="enabled";
    private final static String enabled_change_time_stamp="enabled_change_time_stamp";
    private final static String suspendMinutes="suspendMinutes";
    private final static String suspendMinutesAuto="suspendMinutesAuto";
    private final static String meters_from_auto_off="meters_from_auto_off";
    private final static String min_battery_while_not_charging = "min_battery_while_not_charging";
    private final static String min_battery_while_charging = "min_battery_while_charging";
    private final static String not_moving = "not_moving";
    private final static String meters = "meters";
    private final static String seconds = "seconds";
    private final static String seconds_after_exhausted = "seconds_after_exhausted";
    
    /**
     * Scale for storing a coordinate as an int: 32.12345 degrees is stored as 3212345, and the
     * cast in CoordinateToInt drops any digits beyond the fifth decimal.
     */
    private final static int COORDINATE_ACCURACY = 100000;

    /**
     * Values of mLastSwitchReason: a card switch observed while mPendingSwitchRequest is set
     * counts as by request, any other as manual.
     */
    private final static int SWITCH_REASON_MANUAL = 10;
    private final static int SWITCH_REASON_BY_REQUEST = 11;
    
    /**
     * Values of mLastSwitchType; NO_SWITCH (0) means no switch has been recorded.
     */
    private final static int SWITCH_TYPE_OFF = 20;
    private final static int SWITCH_TYPE_ON = 21;
    
    /**
     * Defaults used when a config value is missing; the seconds value is multiplied by 1000 into
     * mNotMovingMilli.
     */
    private final static int DEFAULT_NOT_MOVING_SECONDS = 300;
    private final static int DEFAULT_NOT_MOVING_METERS = 200;
    
    /**
     * Minimum battery percent needed to switch on; the higher charging value applies whenever the
     * power supply is external (see MinBatteryPercent).
     */
    private final static int DEFAULT_MIN_BATTERY_PERCENT = 15;
    private final static int DEFAULT_MIN_BATTERY_PERCENT_WHILE_CHARGING = 75;
    
    /**
     * The auto value is the hold-off after a switch made by request; the plain value is how long
     * user-disabled control stays off before the timer re-enables it.
     */
    private final static int DEFAULT_SUSPEND_MINUTES_AUTO = 15;
    private final static int DEFAULT_SUSPEND_MINUTES = 60;
    
    /**
     * Distance from the last switch coordinates beyond which the probing on reason can be given; a
     * location report older than 10 minutes is not fresh.
     */
    private final static int DEFAULT_METERS_FROM_WIFI_OFF = 200;
    private final static int LOCATION_REPORT_RELEVANCY_MINUTES = 10;
    
    /**
     * Screen-on seconds allowed after Wi-Fi options are exhausted before the exhausted off reason
     * is given.
     */
    private final static int DEFAULT_GRACE_SECONDS_SINCE_EXHAUSTED = 30;
    
    /**
     * HandleOnReason drops further on requests until more than this many whole seconds have passed
     * since the previous one.
     */
    private final static long SECONDS_WAIT_AFTER_SWITCH_ON_REQUEST = 30;		// 30 seconds to allow Wi-Fi card time to understand
    	// that it was signaled to turn on
    
	private final static String USER_PREF_PATH = "/wefi/preferences/wifi_control";
    /**
     * Both flags must be true for switching in either direction (see CommonSwitchingAllowed).
     */
    private boolean mControlEnabledByCarrier = true;
    private boolean mControlEnabledByUser = true;
    /**
     * Local time at which the user enabled value was last written; EnableInMilli measures the
     * suspension from it, and it is persisted so the countdown survives a restart.
     */
    private long mControlEnabledByUserChangeTime = 0;
    /**
     * Negative values are treated like 0 by every check that reads this field.
     */
    private int mControlSuspendMinutes = 0;				// 0 means disabled permanently
    
    private final static int NO_SWITCH = 0;

    /**
     * Sub-key of RUNTIME_KEY holding type, time, reason, latitude and longitude of the last
     * switch.
     */
    private final static String LAST_SWITCH_RELATIVE = "last_switch";
    /**
     * Set in HandleConnectedCell when the cell manager reports connected and decided to stay;
     * cleared on cell disconnect.
     */
    private boolean mCellConnectedByWeFi = false;
    /**
     * Record of the last observed card on/off transition, loaded from config at start and saved by
     * SyncLastSwitch; the coordinates are null when no fresh location was known at that moment.
     */
    private int mLastSwitchType = 0;
    private long mLastSwitchTime = 0;
    private WfCoordinates mLastSwitchCoordinates = null;
    private int mLastSwitchReason = 0;
    
    /**
     * Local time of the last switch-on request, used for the 30-second throttle in HandleOnReason.
     */
    private long mLastWiFiOnRequest = 0;
    
    /**
     * Thresholds loaded in RegisterForWfConfigChanges and updated by HandleWfConfigValueChange.
     */
    private int mMetersFromAutoOff = 0;
    private int mMinBatteryGeneral = 0;
    private int mMinBatteryWhileCharging = 0;
    
    /**
     * Switch-on trigger flags; the favorite flag also gates LocationForbidsSwitchOff and the
     * favorite-location recomputation.
     */
    private boolean mFavoriteLocationEnabled = true;
    private boolean mPluggedInEnabled = true;
    private boolean mWeFiStartEnabled = true;
    /**
     * True only during the first RespondToStateChange in Constrcut, and only when the init mode is
     * not auto restart; it allows the start reason.
     */
    private boolean mFirstTime = true;
    /**
     * True while Constrcut runs; MakeSureFeatureNotDisabledTooLong uses it to log a recovery
     * instead of creating a crash report.
     */
    private boolean mConstructing = true;
    /**
     * mSuspendMinutesAfterOffAuto is stored under the on sub-key and used by SuspendMinutes after
     * a by-request switch off, so it delays the next switch on; mSuspendMinutesAfterOnAuto is the
     * mirror under the off sub-key.
     */
    private int mSuspendMinutesAfterOffAuto = 0;
    private int mSuspendMinutesAfterOnAuto = 0;
    
    private int mGraceSecondsSinceExhausted = 0;
    
    /**
     * Set just before asking the system to switch; RecordWifiSwitch reads it to tell a requested
     * switch from a manual one, then clears it.
     */
    private boolean mPendingSwitchRequest = false;
    
    /**
     * Latest reported location, created in RegisterForLocationChanges and then updated in place; a
     * timestamp of 0 means no report has arrived.
     */
    private WfCoordinates mLastLocation = null;
    private long mLastLocationTimestamp = 0;
    /**
     * Movement anchor: the place and time where the device was last seen to move more than
     * mNotMovingMeters. Stationary means the anchor is at least mNotMovingMilli old and the
     * current location is within mNotMovingMeters of it.
     */
    private int mNotMovingMeters = 0;
    private int mNotMovingMilli = 0;
    private WfCoordinates mMovementAnchor = null;
    private long mMovementAnchorTimestamp = 0;
    
    /**
     * While exhausted, screen-on time is summed across screen off/on events, so only time with the
     * screen on counts toward the grace period.
     */
    private boolean mWifiOptionsExhausted = false;
    private long mScreenOnTimestamp = 0;
    private long mScreenOnAccumulative = 0;
    
    /**
     * Updated from Wi-Fi card state callbacks and at start; RespondToStateChange chooses the on or
     * off branch from it.
     */
    private TWiFiCardState mLastKnownWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
    
    /**
     * Non-null only inside ShouldSwitchOn_ and ShouldSwitchOff, where FalseAndLog and
     * WiFiSwitchReason append to the caller's lists.
     */
    private ArrayList<WfWiFiSwitchRestrictionItf> mRestrictions = null;
    private ArrayList<WfWiFiSwitchReasonItf> mReasons = null;
    
    /**
     * Cached tile cache result, refreshed when the device leaves the movement anchor or the
     * favorite trigger setting changes.
     */
    private boolean mIsFavoriteLocation = false;
    
    private WfCellMgr mCellMgr;
    private WfSystemRequestProviderItf mSystemRequestProvider;
    private WfWiFiTileLocalCache mWiFiTileLocalCache;
    private BehaviorMgrItf mBehaviorMgr;
    private ConnPickerItf mConnPicker;
    private WfWiFiControllerApSupplierItf mApSupplier;
    /**
     * Pending re-enable timer, null when none; Timer_OnTime ignores a firing when this is already
     * null, which makes Cancel plus clearing the field stick.
     */
    private WfTimerItf mEnablingTimer;
    
	/**
	 * Two-phase creation: the constructor only stores collaborators, then Constrcut loads config,
	 * registers observers and runs the first evaluation; a config or registration failure
	 * propagates out of here.
	 */
	public static WfWiFiController Create(
			WfSystemRequestProviderItf systemRequestProvider,
			WfConnectionChangeBroadcaster connectionChangeNotifier,
			WfWiFiTileLocalCache wifiTileLocalCache,
			BehaviorMgrItf behaviorMgr,
			ConnPickerItf connPicker,
			WfWiFiControllerApSupplierItf apSupplier,
			TInitMode initMode) throws WfException
	{
		WfWiFiController self = new WfWiFiController(
				systemRequestProvider,
				wifiTileLocalCache,
				behaviorMgr,
				connPicker,
				apSupplier);
		self.Constrcut(connectionChangeNotifier, initMode);
		return self;
	}
	
	/**
	 * Private so that every instance goes through Create and is fully registered.
	 */
	private WfWiFiController(
			WfSystemRequestProviderItf systemRequestProvider,
			WfWiFiTileLocalCache wifiTileLocalCache,
			BehaviorMgrItf behaviorMgr,
			ConnPickerItf connPicker,
			WfWiFiControllerApSupplierItf apSupplier)
	{
		mSystemRequestProvider = systemRequestProvider;
		mWiFiTileLocalCache = wifiTileLocalCache;
		mBehaviorMgr = behaviorMgr;
		mConnPicker = connPicker;
		mApSupplier = apSupplier;
	}
	
	/**
	 * The card state is read first so callbacks arriving after registration compare against a real
	 * value; mCellMgr must be set by RegisterForCellularState before CellNetworkType runs, and all
	 * settings are loaded before the first RespondToStateChange.
	 */
	private void Constrcut(
			WfConnectionChangeBroadcaster connectionChangeBroadcaster,
			TInitMode initMode)
			throws WfException
	{
		mConstructing = true;
		InitWifiCardState();
		RegisterForWfConfigChanges();
		RegisterForSystemStateChanges();
		RegisterForLocationChanges();
		RegisterForCellularState();
		RegisterForConnectionChanges(connectionChangeBroadcaster);
		
		TCellNetworkType cellNetworkType = CellNetworkType();
    	if (WfLog.mLevel >= 4)
    	{
    		WfLog.Debug(module,
    				"Wi-Fi controller starts: "
    				+ "wifi=" + WfTypeStr.TWiFiCardState_(mLastKnownWiFiCardState)
    				+ ",cellType=" + WfTypeStr.TCellNetworkType_(cellNetworkType)
    				+ ",user=" + mControlEnabledByUser
    				+ ",carrier=" + mControlEnabledByCarrier
    				+ ",airplane=" + IsInAirplaneMode()
    				+ ",power=" + WfTypeStr.TPowerSupply_(PowerSupply())
    				+ ",battery=" + BatteryPercent()
    				+ ",connMode=" + mConnPicker.GetConnectionMode());
    	}
		
		
		// Any init mode other than auto restart allows the start reason on this first evaluation
		// only; the flag is cleared right after it.
		mFirstTime = (initMode == TInitMode.INM_AUTO_RESTART) ? false : true;	// Intentionally not synchronizing
		RespondToStateChange();
		mFirstTime = false;
		// Re-arms the re-enable timer when control was left user-disabled with a suspension in a
		// previous run; the remaining time comes from the persisted change timestamp.
		StopEnablingTimerAndRestartIfNeeded("WeFi start");
		mConstructing = false;
	}
	
	/**
	 * Only the first report after a reset starts the count: the total is zeroed and, if the screen
	 * is on now, the running interval starts now. Repeated reports are ignored so the grace period
	 * is not restarted; no evaluation is triggered here.
	 */
	public void OnWifiOptionsExhausted()	// WfWiFiControllerApObserverItf
	{
		if (!mWifiOptionsExhausted)
		{
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module,"Wi-Fi options exhausted");
			mWifiOptionsExhausted = true;
			mScreenOnAccumulative = 0;
			if (ScreenState() == TScreenState.SST_SCREEN_ON)
				mScreenOnTimestamp = Now();
		}
	}

	/**
	 * Clears exhaustion; the accumulated screen time is left as is because OnWifiOptionsExhausted
	 * zeroes it on the next exhaustion.
	 */
	public void OnFreshWifiCandidate()		// WfWiFiControllerApObserverItf
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Fresh Wi-Fi candidate");
		mWifiOptionsExhausted = false;
	}

	/**
	 * Same effect as a fresh candidate: the exhausted off reason stops being given.
	 */
	public void OnWiFiInternetFound()		// WfWiFiControllerApObserverItf
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Internet found");
		mWifiOptionsExhausted = false;
	}

	/**
	 * This and most system-state handlers below only re-evaluate; the screen handler updates
	 * screen-on time first and the Wi-Fi card handler records transitions instead of
	 * re-evaluating.
	 */
	public void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"New devince operation mode: " + WfTypeStr.TDeviceOperationMode_(value));
		RespondToStateChange();		
	}

	public void SystemStateMgr_OnNewPowerSupply(TPowerSupply value)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"New power supply: " + WfTypeStr.TPowerSupply_(value));
		RespondToStateChange();
	}

	public void SystemStateMgr_OnNewScreenState(TScreenState value)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"New screen state: " + WfTypeStr.TScreenState_(value));
    	// Screen off closes the running interval into the total; any other state opens a new one.
    	// Example: exhausted at 0 s with the screen on, off at 20 s, on at 60 s, so at 75 s the
    	// total is 20 + 15 = 35 s.
    	if (value == TScreenState.SST_SCREEN_OFF)
    	{
    		if (mWifiOptionsExhausted)
    			mScreenOnAccumulative += (Now() - mScreenOnTimestamp);
    	}
    	else
    	{
    		if (mWifiOptionsExhausted)
    			mScreenOnTimestamp = Now();
    	}
		RespondToStateChange();
	}

	/**
	 * Screen lock plays no part in any decision.
	 */
	public void SystemStateMgr_OnNewScreenLock(TScreenLock value)
	{
	}

	/**
	 * Only on/off transitions count: moving between two states that are not switched off records
	 * nothing. Unlike the other handlers this does not call RespondToStateChange.
	 */
	public void SystemStateMgr_OnNewWiFiCardState(
			TWiFiCardState state,
			long rx,
			long tx)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"New Wi-Fi card state: " + WfTypeStr.TWiFiCardState_(state));
		boolean wasOff = (mLastKnownWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF);
		boolean isOff = (state == TWiFiCardState.WCD_SWITCHED_OFF);
		if (wasOff != isOff)
			HandleWifiSwitch(state);
		// Stored on every call, so the next comparison uses the latest state even without a
		// transition.
		mLastKnownWiFiCardState = state;
	}

	public void SystemStateMgr_OnNewCellCardState(
			TCellCardState state,
			long rx,
			long tx)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"New cell card state: " + WfTypeStr.TCellCardState_(state));
		RespondToStateChange();
	}

	public void SystemStateMgr_OnBatteryChargeRate(int percent)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Battery charge level chaned to: " + percent + "%");
		RespondToStateChange();
	}

	public void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Battery charging state to: " + WfTypeStr.TBatteryChargingState_(value));
		RespondToStateChange();
	}

	public void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Mobile hotspot state changed to: " + value);
		RespondToStateChange();
	}

	/**
	 * Updates mLastLocation in place (it must already exist from RegisterForLocationChanges) and
	 * compares it with the movement anchor. When moved more than mNotMovingMeters, the favorite
	 * flag is recomputed before evaluation, and the anchor moves only after it, so this evaluation
	 * still counts the device as not stationary.
	 */
	public void LocationMgr_OnLocationReportReceived(
			long timestamp,
			double latitude,
			double longitude,
			int accuracyMeters,
			TLocationSource source)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Location report: " + latitude + "," + longitude + " (" + source + ")");
		mLastLocation.SetLatitude(latitude);
		mLastLocation.SetLongitude(longitude);
		mLastLocationTimestamp = timestamp;
		double metersFromMovementAnchor = WfEarthUtils.DistanceInMeters(mMovementAnchor, mLastLocation);
		boolean setNewAnchor = (metersFromMovementAnchor > mNotMovingMeters);
		if (setNewAnchor)
			UpdateLocationCategorization();
		RespondToStateChange();
		// The clone keeps the anchor from following later in-place updates of mLastLocation.
		if (setNewAnchor)
		{
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module,"Set movement anchor");
			mMovementAnchorTimestamp = mLastLocationTimestamp;
			mMovementAnchor = mLastLocation.Clone();
		}
	}
	
	/**
	 * Re-evaluates because Wi-Fi connection and scan results, read from the AP supplier, block
	 * switching off.
	 */
	public void ConnectionChange_OnConnectionChange()
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Connection changed");
		RespondToStateChange();
	}

	public void ConnectionChange_OnCredentialsChanged()
	{	// Not interesting
	}

	/**
	 * Both the connected and decided callbacks go through HandleConnectedCell, which acts only
	 * when both conditions hold.
	 */
	public void CellMgr_OnCellConnected()
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Cell connected");
		HandleConnectedCell();
	}
	
    public void CellMgr_OnDecidedToStayConnected()
    {
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Decided to stay connected on cell");
		HandleConnectedCell();
    }

    public void CellMgr_OnNetworkTypeChanged(TCellNetworkType oldType, TCellNetworkType newType)
    {
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Cell network type changed: " + WfTypeStr.TCellNetworkType_(newType));
		RespondToStateChange();
    }

    /**
     * Clears the flag under the same lock HandleConnectedCell sets it with, then re-evaluates.
     */
    public void CellMgr_OnCellNetworkDisconnected()
    {
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Cell network disconnected. Network decided by WeFi: " + mCellConnectedByWeFi);
		synchronized(this)
		{
			if (mCellConnectedByWeFi)
				mCellConnectedByWeFi = false;
		}
		RespondToStateChange();
    }

    public void CellMgr_OnDataChangedOutOfScan()
    {	// Not interesting
    }

	/**
	 * Creation and change are handled alike; removal only logs, so the field keeps its last value.
	 */
	public void WfConfig_OnValueCreated(
			String fullPath,
			WfConfigValueItf value)
	{
		HandleWfConfigValueChange(fullPath, value);
	}

	public void WfConfig_OnValueRemoved(
			String fullPath,
			WfConfigValueItf oldValue)
	{
		if (WfLog.mLevel >= 2)
			WfLog.Warn(module, fullPath + " removed. Highly unexpected. Ignoring.");
	}

	public void WfConfig_OnValueChanged(
			String fullPath,
			WfConfigValueItf oldValue,
			WfConfigValueItf newValue)
	{
		HandleWfConfigValueChange(fullPath, newValue);
	}
	
	/**
	 * Claims the timer under the lock, so a timer already cancelled, or cleared by
	 * MakeSureFeatureNotDisabledTooLong, is ignored. Only the stored preference is written here;
	 * mControlEnabledByUser is not set directly but through HandleWfConfigValueChange when this
	 * change is reported.
	 */
	public void Timer_OnTime(WfUnknownItf context)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Suspension time elapsed");
    	synchronized(this)
    	{
    		if (mEnablingTimer == null)
    		{
    			if (WfLog.mLevel >= 4)
    				WfLog.Debug(module,"Timer already handled or canceled. Ignoring it.");
    			return;
    		}
    		mEnablingTimer = null;
    	}
    	
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Re-enabling Wi-Fi control");
 		WfConfigItf itf = CoreFactory.GetConfig();
		try
		{
			itf.SetBoolean(USER_PREF_PATH, enabled, true);
		}
		catch(WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module,"Failed to enable Wi-Fi control: " + e.toString());
		}
	}

	/**
	 * Maps a changed config path to one field, comparing paths ignoring case; unknown paths return
	 * without re-evaluating. Missing or unreadable values fall back to the defaults, except user
	 * enabled and suspend minutes, which keep their current values.
	 */
	private void HandleWfConfigValueChange(
			String fullPath,
			WfConfigValueItf value)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module, ConfigChangeLog(fullPath, value));
		if (IsCarrierPrefField(fullPath, enabled))								// Carrier - enable/disable
			mControlEnabledByCarrier = GetBooleanValue(value, true, "Feature enabled by carrier");
		else if (IsUserPrefField(fullPath, enabled))							// User - enable/disable
			HandleControlEnabledChange(value);
		else if (IsUserPrefField(fullPath, suspendMinutes))						// User - re-enabling time
			HandleSuspendMinutesChange(value);
		else if (IsNotMovingField(fullPath, meters))							// User - movement threshold
			mNotMovingMeters = GetInt32Value(value, DEFAULT_NOT_MOVING_METERS, "Not moving - meters");
		else if (IsNotMovingField(fullPath, seconds))							// User - movement period
			mNotMovingMilli = GetInt32Value(value, DEFAULT_NOT_MOVING_SECONDS, "Not moving - seconds") * 1000;
		else if (IsSwitchOnTrigger(fullPath, favoriteLocation))				// User - going to favorite location trigger
		{
			mFavoriteLocationEnabled = GetBooleanValue(value, true, "Favorite Location enabled");
			// Recomputed at once so the setting takes effect without waiting for movement; when
			// disabled, mIsFavoriteLocation keeps its last value but SwitchOnLocationReasons and
			// LocationForbidsSwitchOff ignore it.
			UpdateLocationCategorization();
		}
		else if (IsSwitchOnTrigger(fullPath, pluggedIn))					// User - plugging in trigger
			mPluggedInEnabled = GetBooleanValue(value, true, "Plugged in enabled");
		else if (IsSwitchOnTrigger(fullPath, wefiStart))					// User - WeFi start trigger
			mWeFiStartEnabled = GetBooleanValue(value, true, "WeFi start enabled");
		else if (IsOnValue(fullPath, suspendMinutesAuto))					// User's timeout value when switching on
			mSuspendMinutesAfterOffAuto = GetInt32Value(value, DEFAULT_SUSPEND_MINUTES_AUTO, "Suspended minutes after automatic Wi-Fi off");
		else if (IsOnValue(fullPath, meters_from_auto_off))						// User's meters value when switching on
			mMetersFromAutoOff = GetInt32Value(value, DEFAULT_METERS_FROM_WIFI_OFF, "Meters from Wi-Fi off");
		else if (IsOnValue(fullPath, min_battery_while_not_charging))			// User's minimum battery value when switching on
			mMinBatteryGeneral = GetInt32Value(value, DEFAULT_MIN_BATTERY_PERCENT, "Min battery while not charging");
		else if (IsOnValue(fullPath, min_battery_while_charging))			// User's minimum battery value when switching on
			mMinBatteryWhileCharging = GetInt32Value(value, DEFAULT_MIN_BATTERY_PERCENT_WHILE_CHARGING, "Min battery while charging");
		else if (IsOffValue(fullPath, suspendMinutesAuto))					// User's timeout value when switching off
			mSuspendMinutesAfterOnAuto = GetInt32Value(value, DEFAULT_SUSPEND_MINUTES_AUTO, "Suspended minutes after automatic Wi-Fi on");
		else if (IsOffValue(fullPath, seconds_after_exhausted))					// User's seconds_after_exhausted value when switching off
			mGraceSecondsSinceExhausted = GetInt32Value(value, DEFAULT_GRACE_SECONDS_SINCE_EXHAUSTED, "Grace seconds after connection option exhausted");
		else
			return;

		// Reached only when one of the known paths matched.
		RespondToStateChange();
	}
	
	private static String ConfigChangeLog(String fullPath, WfConfigValueItf value)
	{
    	StringBuilder sb = new StringBuilder("Config change: ");
    	sb.append(fullPath).append("=");
    	if (value == null)
    		sb.append("Null");
    	else
    		sb.append(value.toString());
    	return sb.toString();
	}
	
	/**
	 * Any write to the user enabled value restamps the change time and re-arms the timer, even if
	 * the value did not change, so the suspension runs from the latest write.
	 */
	private void HandleControlEnabledChange(WfConfigValueItf value)
	{
		mControlEnabledByUser = GetBooleanValue(value, mControlEnabledByUser, "Feature enabled by user");
		RestartEnablingTimer("Wi-Fi control enabled/disabled");
		
	}
	
	private void HandleSuspendMinutesChange(WfConfigValueItf value)
	{	// This may cancel a started re-enabling timer, by setting the value to 0
		// The timer is restarted from now, not from the original disable time.
		mControlSuspendMinutes = GetInt32Value(value, mControlSuspendMinutes, "Control suspension minutes");
		RestartEnablingTimer("suspension time changed");
	}
	
	/**
	 * Cancels any pending timer, then starts a new one only when control is user-disabled with
	 * positive suspend minutes, for the remaining time clamped at 0. Example: 60 minutes suspend,
	 * disabled 45 minutes ago, so it fires in 15 minutes. A timer that fails to start is only
	 * logged; MakeSureFeatureNotDisabledTooLong later recovers the overdue case.
	 */
	private void StopEnablingTimerAndRestartIfNeeded(String reason)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Handling enabling timer: " + reason);
    	synchronized(this)
    	{
    		if (mEnablingTimer != null)
    		{
    	    	if (WfLog.mLevel >= 4)
    	    		WfLog.Debug(module,"Canceling the enabling timer");
    			mEnablingTimer.Cancel();
    			mEnablingTimer = null;
    		}
    		if ((!mControlEnabledByUser) && (mControlSuspendMinutes > 0))	// Timer should be set
    		{
    			long enableMilli = EnableInPositiveMilli(true);
    			try
    			{
    				mEnablingTimer = CreateTimer();
    				mEnablingTimer.Start(enableMilli, this, null);
            	    if (WfLog.mLevel >= 4)
                		WfLog.Debug(module,TimeGlobals.TimeIntervalString("Enabling Wi-Fi control in ", enableMilli));
    			}
    			catch(WfException e)
    			{
    				if (WfLog.mLevel >= 2)
    					WfLog.Warn(module,"Failed to start enabling timer: " + e.toString());
    			}
    		}
    	}
	}
	
	/**
	 * Clamped so a suspension already overdue fires at once instead of with a negative delay.
	 */
	private long EnableInPositiveMilli(boolean printLog)
	{
		long milli = EnableInMilli(printLog);
		if (milli < 0)
			milli = 0;
		return milli;
	}

	
	/**
	 * Remaining suspension in milliseconds, negative when overdue. Example: 60 minutes is 3600000
	 * ms; 3700000 ms since the change gives -100000.
	 */
	private long EnableInMilli(boolean printLog)
	{
		long now = Now();
		final long milliSinceDisable = (now - mControlEnabledByUserChangeTime);
		final long suspendMilli = 60000 * mControlSuspendMinutes;
		if (printLog)
		{
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module, TimeGlobals.TimeIntervalString("suspend time:  ", suspendMilli));
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module, TimeGlobals.TimeIntervalString("since disable: ", milliSinceDisable));
		}
		final long ret = suspendMilli - milliSinceDisable;
		return ret;
	}
	
	/**
	 * Text for the status log only.
	 */
	private String EnableInStr()
	{
		String str;
		if (mControlEnabledByUser)
			str = "already enabled";
		else if (mControlSuspendMinutes <= 0)
			str =  "forever";
		else
		{
			long milli = EnableInPositiveMilli(false);
			str =  TimeGlobals.TimeIntervalString("enabled in ", milli);
		}
		return str;
	}
	
	/**
	 * Leaves the flag unchanged when the favorite trigger is off.
	 */
	private void UpdateLocationCategorization()
	{
		if (mFavoriteLocationEnabled)
			mIsFavoriteLocation = mWiFiTileLocalCache.IsWiFiPotential(mLastLocation);
	}
	
	/**
	 * The path matchers below build the expected absolute path from the fixed prefixes and value
	 * name and compare it with the reported path ignoring case.
	 */
	private static boolean IsCarrierPrefField(
			String fullPath,
			String valueName)
	{
		String valueFullPath = CarrierPrefField(valueName);
		return (fullPath.compareToIgnoreCase(valueFullPath) == 0);
	}
	
	private static String CarrierPrefField(String valueName)
	{
    	StringBuilder sb = new StringBuilder(CARRIER_PREFS_PATH);
    	sb.append("/").append(valueName);
    	return sb.toString();
	}
	private static boolean IsNotMovingField(
			String fullPath,
			String valueName)
	{
		String valueFullPath = NotMovingField(valueName);
		return (fullPath.compareToIgnoreCase(valueFullPath) == 0);
	}
	
	private static String NotMovingField(String valueName)
	{
    	StringBuilder sb = new StringBuilder(NotMovingKeyPath());
    	sb.append('/').append(valueName);
    	return sb.toString();
	}
	
	private static boolean IsUserPrefField(
			String fullPath,
			String valueName)
	{
		String enabledPath = UserPrefField(valueName);
		return (fullPath.compareToIgnoreCase(enabledPath) == 0);
	}
	
	private static String UserPrefField(String valueName)
	{
    	StringBuilder sb = new StringBuilder(USER_PREF_PATH);
    	sb.append("/").append(valueName);
    	return sb.toString();
	}
	
	private static boolean IsOffValue(
			String fullPath,
			String valueName)
	{
		String valuePath = SwitchOffValuePath(valueName);
		return (fullPath.compareToIgnoreCase(valuePath) == 0);
	}
	
	private static String SwitchOffValuePath(String valueName)
	{
    	StringBuilder sb = new StringBuilder(SwitchOffKeyPath());
    	sb.append('/').append(valueName);
    	return sb.toString();
	}
	
	private static boolean IsOnValue(
			String fullPath,
			String valueName)
	{
		String valuePath = SwitchOnValuePath(valueName);
		return (fullPath.compareToIgnoreCase(valuePath) == 0);
	}
	
	private static String SwitchOnValuePath(String valueName)
	{
    	StringBuilder sb = new StringBuilder(SwitchOnKeyPath());
    	sb.append('/').append(valueName);
    	return sb.toString();
	}
	
	private static boolean IsSwitchOnTrigger(
			String fullPath,
			String valueName)
	{
		String valuePath = SwitchOnTriggerValuePath(valueName);
		return (fullPath.compareToIgnoreCase(valuePath) == 0);
	}
	
	private static String SwitchOnTriggerValuePath(String valueName)
	{
    	StringBuilder sb = new StringBuilder(SwitchOnTriggerKeyPath());
    	sb.append('/').append(valueName);
    	return sb.toString();
	}
	
	/**
	 * Trigger values sit one level below the on sub-key.
	 */
	private static String SwitchOnTriggerKeyPath()
	{
    	StringBuilder sb = new StringBuilder(SwitchOnKeyPath());
    	sb.append('/').append(trigger);
    	return sb.toString();
	}
	
	private static String SwitchOffKeyPath()
	{
    	StringBuilder sb = new StringBuilder(USER_PREF_PATH);
    	sb.append('/').append(off);
    	return sb.toString();
	}
	
	private static String SwitchOnKeyPath()
	{
    	StringBuilder sb = new StringBuilder(USER_PREF_PATH);
    	sb.append('/').append(on);
    	return sb.toString();
	}
	
	private static String NotMovingKeyPath()
	{
    	StringBuilder sb = new StringBuilder(USER_PREF_PATH);
    	sb.append('/').append(not_moving);
    	return sb.toString();
	}
	
	private static String LastSwitchKey()
	{
    	StringBuilder sb = new StringBuilder(RUNTIME_KEY);
    	sb.append('/').append(LAST_SWITCH_RELATIVE);
    	return sb.toString();
	}
	
	/**
	 * Booleans are read as 32-bit integers: any non-zero value is true, and the default is passed
	 * as 1 or 0.
	 */
	private static boolean GetBooleanValue(
			WfConfigValueItf value,
			boolean defaultValue,
			String paramDesc)
	{
		int v = GetInt32Value(value, (defaultValue) ? 1 : 0, paramDesc);
		return (v != 0);
	}
	/**
	 * A null result from GetInt32 means the value is unset; both that and a read exception return
	 * the default with a log line.
	 */
	private static int GetInt32Value(
			WfConfigValueItf value,
			int defaultValue,
			String paramDesc)
	{
		int ret = defaultValue;
    	try
    	{
    		Integer v = value.GetInt32();
    		if (v == null)
    		{
    	    	if (WfLog.mLevel >= 4)
    	    		WfLog.Debug(module,"Param change:" + paramDesc + ": Value not set. Using default: " + defaultValue);
    		}
    		else
    		{
    			ret = v.intValue();
    	    	if (WfLog.mLevel >= 4)
    	    		WfLog.Debug(module,"Param change:" + paramDesc + ": " + ret);
    		}
    	}
    	catch(WfException e)
    	{
    		if (WfLog.mLevel >= 2)
    			WfLog.Warn(module,"Param change:" + paramDesc + ": Could not set value. Using default: " + defaultValue + ". Error was: " + e.toString());
    	}
    	return ret;
	}
	
	/**
	 * Marks the cell as kept by this program only when the cell manager reports both connected and
	 * decided to stay; otherwise nothing is re-evaluated.
	 */
	private void HandleConnectedCell()
	{
		boolean connected = mCellMgr.IsCellConnected();
		boolean decided = mCellMgr.IsDecidedToStayConnected();
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Cell status changed: connected=" + connected + ",decided=" + decided);
		if (connected && decided)
		{
			synchronized(this)
			{
				mCellConnectedByWeFi = true;
			}
			RespondToStateChange();
		}
	}
	
	/**
	 * Creates the key paths, then loads every setting with GetOrSet so missing values are written
	 * back with their defaults. The last switch record is restored so SwitchedRecently holds
	 * across restarts. Observers are added last and only for the user and carrier paths; any
	 * failure propagates to Create.
	 */
	private void RegisterForWfConfigChanges() throws WfException
	{
		WfConfigItf conf = CoreFactory.GetConfig();
		
		// Make sure the base keys exist
		VerifyKeyExists(conf, CARRIER_PREFS_PATH);
		VerifyKeyExists(conf, USER_PREF_PATH);
		VerifyKeyExists(conf, RUNTIME_KEY);
		
        // General - carrier+runtime level
    	mControlEnabledByCarrier =		GetOrSetBoolean(conf, CARRIER_PREFS_PATH, enabled, true);

        // General - user level
        mControlEnabledByUser =			GetOrSetBoolean(conf, USER_PREF_PATH, enabled, true);
        mControlEnabledByUserChangeTime =GetOrSetInt64(conf, USER_PREF_PATH, enabled_change_time_stamp, 0);
        
        mControlSuspendMinutes =		GetOrSetInt32(conf, USER_PREF_PATH, suspendMinutes, DEFAULT_SUSPEND_MINUTES);
        
        String notMovingKeyPath = VerifyKeyExists(conf, NotMovingKeyPath());
        mNotMovingMeters =				GetOrSetInt32(conf, notMovingKeyPath, meters, DEFAULT_NOT_MOVING_METERS);
        mNotMovingMilli =				GetOrSetInt32(conf, notMovingKeyPath, seconds, DEFAULT_NOT_MOVING_SECONDS) * 1000;

        // Trigger - user level
        String triggerKeyPath =			VerifyKeyExists(conf, SwitchOnTriggerKeyPath());
        mFavoriteLocationEnabled = 		GetOrSetBoolean(conf, triggerKeyPath, favoriteLocation, true);
        mPluggedInEnabled = 			GetOrSetBoolean(conf, triggerKeyPath, pluggedIn, true);
        mWeFiStartEnabled = 			GetOrSetBoolean(conf, triggerKeyPath, wefiStart, true);

		// Off - user level
        String offKeyPath =				VerifyKeyExists(conf, SwitchOffKeyPath());				
        mSuspendMinutesAfterOnAuto = 	GetOrSetInt32(conf, offKeyPath, suspendMinutesAuto, DEFAULT_SUSPEND_MINUTES_AUTO);
        
        mGraceSecondsSinceExhausted =	GetOrSetInt32(conf, offKeyPath, seconds_after_exhausted, DEFAULT_GRACE_SECONDS_SINCE_EXHAUSTED);

		// On - user level
        String onKeyPath =				VerifyKeyExists(conf, SwitchOnKeyPath());				
        mSuspendMinutesAfterOffAuto = 	GetOrSetInt32(conf, onKeyPath, suspendMinutesAuto, DEFAULT_SUSPEND_MINUTES_AUTO);
        mMetersFromAutoOff =			GetOrSetInt32(conf, onKeyPath, meters_from_auto_off, DEFAULT_METERS_FROM_WIFI_OFF);
        
        mMinBatteryGeneral =			GetOrSetInt32(conf, onKeyPath, min_battery_while_not_charging, DEFAULT_MIN_BATTERY_PERCENT);
        mMinBatteryWhileCharging =		GetOrSetInt32(conf, onKeyPath, min_battery_while_charging, DEFAULT_MIN_BATTERY_PERCENT_WHILE_CHARGING);
        
        // Last switch - runtime level
        String lastSwitchKey = 			VerifyKeyExists(conf, LastSwitchKey());
        mLastSwitchType = 				GetOrSetInt32(conf, lastSwitchKey, "type", NO_SWITCH);
        mLastSwitchTime = 				GetOrSetInt64(conf, lastSwitchKey, "time", 0);
        mLastSwitchReason =				GetOrSetInt32(conf, lastSwitchKey, "reason", NO_SWITCH);
        // Stored coordinates are scaled by COORDINATE_ACCURACY
        int lat =						GetOrSetInt32(conf, lastSwitchKey, "latitude", -1000 * COORDINATE_ACCURACY); // Below -90
        int lon =						GetOrSetInt32(conf, lastSwitchKey, "longitude", -1000 * COORDINATE_ACCURACY); // Below -180
        // Both parts must be in range to restore; with the scale, 90 degrees is 9000000 and 180
        // degrees 18000000.
        if ((lat >= -90 * COORDINATE_ACCURACY) && (lat <= 90 * COORDINATE_ACCURACY) && (lon >= -180 * COORDINATE_ACCURACY) && (lon <= 180 * COORDINATE_ACCURACY))
        	mLastSwitchCoordinates = WfCoordinates.Create(IntToCoordinate(lat), IntToCoordinate(lon));

        
        try
        {
        	// A registration failure is fatal: it is logged and rethrown to Create.
        	conf.AddObserver(USER_PREF_PATH, this);
        	conf.AddObserver(CARRIER_PREFS_PATH, this);
        }
        catch(WfException e)
        {
        	if (WfLog.mLevel >= 2)
        		WfLog.Warn(module,"Failed to register to Wi-Fi control key: " + e.toString());
        	throw e;
        }
	}
	
	private static String VerifyKeyExists(WfConfigItf conf, String absoluteKeyPath) throws WfException
	{
		conf.CreateByAbsolutePath(absoluteKeyPath);
		return absoluteKeyPath;
	}
	
	private void RegisterForSystemStateChanges() throws WfException
	{
        WfSystemStateMgrItf systemStateMgr = CoreFactory.GetSystemStateMgr();
        synchronized(this)
        {
        	systemStateMgr.AddObserver(this);
        }
	}
	
	/**
	 * Seeds the location with the manager's current fix, or 0,0 with timestamp 0 when it has none;
	 * the zero timestamp keeps HasFreshLocation false until a real report. The anchor starts here
	 * at the current time, so being stationary needs mNotMovingMilli from start.
	 */
	private void RegisterForLocationChanges() throws WfException
	{
		WfLocationMgrItf mgr = CoreFactory.GetLocationMgr();
		mgr.AddObserver(this);
		double latitude = 0;
		double longitude = 0;
		if (mgr.HasLocation())
		{
			latitude = mgr.GetLatitude();
			longitude = mgr.GetLongitude();
			mLastLocationTimestamp = mgr.GetLastReportLocalTimeInMsSince1970();
		}
		mLastLocation = WfCoordinates.Create(latitude, longitude);
		mMovementAnchor = mLastLocation.Clone();
		mMovementAnchorTimestamp = Now();
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Initial location: " + latitude + ',' + longitude);
	}
	
	/**
	 * UpCast yields the concrete cell manager, whose observer and query methods this class uses.
	 */
	private void RegisterForCellularState()
	{
		WfCellMgrItf cellMgrItf = CoreFactory.GetCellMgr();
		mCellMgr = WfCellMgr.UpCast(cellMgrItf);
		mCellMgr.AddObserver(this);
	}
	
	private void RegisterForConnectionChanges(WfConnectionChangeBroadcaster connectionChangeBroadcaster)
	{
		connectionChangeBroadcaster.Register(this);
	}
	
	/**
	 * Central evaluation. Restrictions and reasons are gathered under the lock from one snapshot
	 * of the card state; the notification and the system request happen after it is released. Only
	 * one branch runs: when the card is off only on reasons are computed, otherwise only off
	 * reasons, and a bit field of 0 means nothing is done.
	 */
	private void RespondToStateChange()
	{
		int onReasons = 0;
		int offReasons = 0;
		TWiFiCardState state = TWiFiCardState.WCD_SWITCHED_OFF;
		// Runs before the lock so an overdue suspension is lifted before the checks below read
		// mControlEnabledByUser.
		MakeSureFeatureNotDisabledTooLong();
		synchronized(this)
		{
			state = mLastKnownWiFiCardState;
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module, StatusLog(state));
			// Any state other than switched off counts as on here.
			if (state == TWiFiCardState.WCD_SWITCHED_OFF)
			{
				// Wi-Fi is Off - We may want to turn it on
				if (IsSwitchingOnAllowed())
				{
					
					onReasons = SwitchOnReasons();
				}
			}
			else
			{
				// Wi-Fi is not off (But could be screen-off, probing or something else) - We may want to turn it off
				if (IsSwitchingOffAllowed())
				{
					offReasons = SwitchOffReasons();
				}
			}
		}
		if (state == TWiFiCardState.WCD_SWITCHED_OFF)
		{
			// Wi-Fi is Off - We may want to turn it on
			HandleOnReason(onReasons);
		}
		else
		{
			// Wi-Fi is not off (But could be screen-off, probing or something else) - We may want to turn it off
			HandleOffReason(offReasons);
		}
	}
	
	/**
	 * Recovers a user-disabled state whose suspension is overdue by more than 3 seconds, as after
	 * a run that ended before the timer fired or a timer that did not fire. The timer is cancelled
	 * and cleared so a late firing is ignored, the field is set under the lock, and the preference
	 * is written afterwards outside it.
	 */
	private void MakeSureFeatureNotDisabledTooLong()
	{
		// Case when the timer should have elapsed, but did not
    	boolean constructing;
    	long enableInMilli;
    	synchronized(this)
    	{
    		constructing = mConstructing;
    		if (mControlEnabledByUser)
    			return;		// Nothing to do
    		if (mControlSuspendMinutes <= 0)
    			return;		// Nothing to do - Permanently disabled
    		enableInMilli = EnableInMilli(false);
    		// Less than 3 seconds overdue is left to the timer. Example: 60 minutes suspend and
    		// 3601000 ms since the change give -1000, so nothing happens; 3605000 ms give -5000
    		// and recovery runs.
    		if (enableInMilli > -3000)
    			return;		// Nothing to do - Delay is not significant
    		boolean hadTimer = (mEnablingTimer != null);

    		// The timer should have re-enabled Wi-Fi control
    		// But it is still disabled
			if (hadTimer)
			{
				mEnablingTimer.Cancel();
				mEnablingTimer = null;
			}
			mControlEnabledByUser = true;
    	}
    	// During construction an overdue suspension follows from a restart, so it is only logged;
    	// later it means the timer failed, so an error log and a developer crash report are
    	// produced.
    	if (constructing)
    	{
    		// Recovery manually sets the feature to enabled
        	if (WfLog.mLevel >= 4)
        		WfLog.Debug(module,"Wi-Fi control disabled in previous run, but timeout has elapsed. Enabling manually");
    	}
    	else
    	{
    		// The timer failed. Let's tell the developers
    		StringBuilder sb = new StringBuilder("Wi-Fi control re-enabling timer did not fire ");
    		sb.append(-enableInMilli).append("ms after it was supposed to fire");
        	if (WfLog.mLevel >= 1)
        		WfLog.Err(module, sb);
        	
        	// Create crash report
        	Throwable t = null;
    		WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "Wi-Fi control re-enabling timer did not fire", t, sb.toString());
    		
    	}
    	// Persists the enabled state so the next start does not find control disabled again.
    	SetControlEnabledByUser(true);
	}
	
	/**
	 * Builds the debug status line; it is called only with debug logging on, inside the lock.
	 */
	private String StatusLog(TWiFiCardState state)
	{
		StringBuilder sb = new StringBuilder("RespondToChange: state=");
		sb.append(WfTypeStr.TWiFiCardState_(state));
		sb.append(",mon=").append(IsMonitorMode());
		sb.append(",screen=").append(!ScreenIsOff());
		sb.append(",carrier=").append(mControlEnabledByCarrier);
		sb.append(",user=").append(mControlEnabledByUser);
		if (!mControlEnabledByUser)
			sb.append('(').append(EnableInStr()).append(')');
		sb.append(",trig=");
		sb.append((mFavoriteLocationEnabled) ? "fav;" : "");
		sb.append((mPluggedInEnabled) ? "plug;" : "");
		sb.append((mWeFiStartEnabled) ? "start;" : "");
		sb.append(",hs=").append(IsMobileHotspotActivated());			// Last known mobile hotspot state
		sb.append(",bat=").append(BatteryPercent()).append('|').append(MinBatteryPercent());
		sb.append(",last=");
		sb.append(LastSwitchTypeStr()).append('|').append(LastSwitchReason()).append("|at:").append(TimeGlobals.ShortTimestamp(mLastSwitchTime));
		sb.append(TimeGlobals.ShortTimeIntervalString("|wait:", SuspendMinutes() * 60 * 1000));
		sb.append(",air=").append(IsInAirplaneMode());
		sb.append(",power=").append(IsExternalPowerSupply());
		sb.append(",wifiConn=").append(IsConnectedToWiFi());
		sb.append(",spoc=").append(SpocAvailable());
		sb.append(",prof=").append(ExternalProfileAvailable());
		sb.append(",loc=fresh:").append(HasFreshLocation()).append("|fav=").append(mIsFavoriteLocation);
		sb.append(",exhst=").append(mWifiOptionsExhausted);
		sb.append(",scrMilli=").append(MillisecondsInScreenOnSinceWiFiExhausted());
		sb.append(",statio=").append(IsStationaryLongEnough_());
		return sb.toString();
	}
	
	private String LastSwitchTypeStr()
	{
		return (mLastSwitchType == SWITCH_TYPE_OFF) ? off : ((mLastSwitchType == SWITCH_TYPE_ON) ? on : "n/a");  
	}
	
	/**
	 * Requests closer than 30 whole seconds to the previous one are dropped; the division
	 * truncates, so 30999 ms counts as 30 and is dropped while 31000 ms is sent and resets the
	 * time. The same reason text is passed to SwitchWiFiOn.
	 */
	private void HandleOnReason(int reasonBitField)
	{
		if (reasonBitField != 0)
		{
			// Need to switch WiFi on
			long now = Now();
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module, "Got reasons for switching Wi-Fi on: " + Integer.toHexString(reasonBitField));
	    	long secondsSinceLastAttempt = (now - mLastWiFiOnRequest) / 1000;
	    	if (secondsSinceLastAttempt > SECONDS_WAIT_AFTER_SWITCH_ON_REQUEST)
	    	{
		    	mLastWiFiOnRequest = now;
		    	
		    	// Observers are supposed to see whether WiFi switch on was requested based on mPendingSwitchRequest
		    	// Therefore, the notification should follow setting mPendingSwitchRequest shortly after these lines
		    	WeFiAttemptToTurnWiFiOn notif = new WeFiAttemptToTurnWiFiOn(Now(), reasonBitField);
		        mBehaviorMgr.Notify(notif);
				mPendingSwitchRequest = true;
				mSystemRequestProvider.SwitchWiFiOn(OnReasonToString(reasonBitField));
	    	}
	    	else
	    	{
		    	if (WfLog.mLevel >= 4)
		    		WfLog.Debug(module,"Not requesting to switch on, because last request was just " + secondsSinceLastAttempt + " seconds ago");
	    	}
		}
	}
	
	/**
	 * Unlike switching on, off requests are not throttled; each evaluation that finds off reasons
	 * while the card is on sends one.
	 */
	private void HandleOffReason(int reasonBitField)
	{
		if (reasonBitField != 0)
		{
			// Need to switch WiFi off
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module, "Ask to switch Wi-Fi off: " + Integer.toHexString(reasonBitField));
	    	
	    	// Observers are supposed to see whether WiFi switch off was requested based on mPendingSwitchRequest
	    	// Therefore, the notification should follow setting mPendingSwitchRequest shortly after these lines
			WeFiAttemptToTurnWiFiOff notif = new WeFiAttemptToTurnWiFiOff(Now(), reasonBitField);
	        mBehaviorMgr.Notify(notif);
			mPendingSwitchRequest = true;
			mSystemRequestProvider.SwitchWiFiOff(OffReasonToString(reasonBitField));
		}
	}
	
	/**
	 * Records the transition under the lock, saves it, then disables control for a manual switch.
	 * If control was already disabled, only the change time and timer are restarted, so the
	 * suspension counts from this switch.
	 */
	private void HandleWifiSwitch(TWiFiCardState newState)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module,"Wi-Fi card switched " + WfTypeStr.TWiFiCardState_(newState) + ", isByWeFi=" + mPendingSwitchRequest + ",loc=" + LastLocationString());
		boolean disableWiFiControl;
		synchronized(this)
		{
			disableWiFiControl = RecordWifiSwitch(newState);
		}
		SyncLastSwitch();
		if (disableWiFiControl)
		{
			boolean change = DisableWiFiControl("Wi-Fi switched manually");
			if (!change)
				RestartEnablingTimer("Wi-Fi switched manually");	// There may have already been an earlier timer, however we are now suspending further.
		}
	}
	
	private String LastLocationString()
	{
		synchronized(this)
		{
			if (mLastLocation == null)
				return "null";
			StringBuilder sb = new StringBuilder("(");
			sb.append(mLastLocation.GetLatitude()).append(',').append(mLastLocation.GetLongitude()).append(')');
			return sb.toString();
		}
	}
	
	/**
	 * Called under the lock. A switch counts as by request if any request was pending, whichever
	 * direction it asked for. Switching on also clears exhaustion, and coordinates are kept only
	 * while the location is fresh.
	 */
	private boolean RecordWifiSwitch(TWiFiCardState newState)
	{
		mLastSwitchTime = Now();
		mLastSwitchReason = (mPendingSwitchRequest) ? SWITCH_REASON_BY_REQUEST : SWITCH_REASON_MANUAL;
		boolean disableWiFiControl = (mLastSwitchReason == SWITCH_REASON_MANUAL);
		if (HasFreshLocation())
			mLastSwitchCoordinates = mLastLocation.Clone();
		else
			mLastSwitchCoordinates = null;
		if (newState == TWiFiCardState.WCD_SWITCHED_OFF)
			mLastSwitchType = SWITCH_TYPE_OFF;
		else
		{
			mLastSwitchType = SWITCH_TYPE_ON;
			mWifiOptionsExhausted = false;
		}
		mPendingSwitchRequest = false;
		return disableWiFiControl;
	}
	
	/**
	 * Writes the last switch under the runtime key; coordinates are removed when unknown so a
	 * restart does not restore stale ones. Failures are logged and the key is closed in every
	 * case, Close skipping a null key.
	 */
	private void SyncLastSwitch()
	{
		WfConfigItf conf = CoreFactory.GetConfig();
		WfConfigKeyItf key = null;
		try
		{
			key = conf.GetItemByAbsolutePath(LastSwitchKey());
			if (key == null)
				throw new WfException("Could not find WfConfig key for Wi-Fi control(" + RUNTIME_KEY + ")");
			key.Open();
			key.SetInt32("type", mLastSwitchType);
			key.SetInt64("time", mLastSwitchTime);
			key.SetInt32("reason", mLastSwitchReason);
			if (mLastSwitchCoordinates != null)
			{
				int lat = CoordinateToInt(mLastSwitchCoordinates.GetLatitude());
				int lon = CoordinateToInt(mLastSwitchCoordinates.GetLongitude());
				key.SetInt32("latitude", lat);
				key.SetInt32("longitude", lon);
			}
			else
			{
				key.RemoveValue("latitude");
				key.RemoveValue("longitude");
			}
		}
		catch(WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module,"Failed to save last Wi-Fi switch data. reason: " + e.toString());
		}
		finally
		{
			Close(key);
		}
	}
	
	/**
	 * Returns true only when control went from enabled to disabled.
	 */
	private boolean DisableWiFiControl(String reason)
	{
		boolean isChange = false;
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module,"Need to disable Wi-Fi control: " + reason);
		if (!mControlEnabledByUser)
		{
			if (WfLog.mLevel >= 4)
				WfLog.Debug(module,"Wi-Fi control already disabled");
		}
		else
		{
			SetControlEnabledByUser(false);
			isChange = true;
		}
		return isChange;
	}
	
	/**
	 * Sets the field first so the in-memory state is right even if the config write fails.
	 */
	private void SetControlEnabledByUser(boolean value)
	{
		WfConfigItf conf = CoreFactory.GetConfig();
		mControlEnabledByUser = value;
		try
		{
			conf.SetBoolean(USER_PREF_PATH, enabled, value);
		}
		catch(WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module,"Failed to sync Wi-Fi control status to WfConfig: " + e.toString());
		}
	}
	
	/**
	 * Restamps the change time so the suspension counts from now, and persists it so a restart
	 * resumes the countdown; the timer restarts even if the write failed.
	 */
	private void RestartEnablingTimer(String reason)
	{
		mControlEnabledByUserChangeTime = Now();
		WfConfigItf conf = CoreFactory.GetConfig();
		try
		{
			if (WfLog.mLevel >= 4)
				WfLog.Debug(module,"Reseting Wi-Fi switch time stamp: " + reason);
			conf.SetInt64(USER_PREF_PATH, enabled_change_time_stamp, mControlEnabledByUserChangeTime);
		}
		catch(WfException e)
		{
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module,"Failed to set timestamp in WfConfig (will lose value in case of restart): " + e.toString());
		}
		
		// Whether the value was written or not, the timer should run from this point in order to re-enable Wi-Fi control.
		StopEnablingTimerAndRestartIfNeeded(reason);
	}
	
	/**
	 * Restrictions shared by both directions, checked in this order: monitor mode, screen off,
	 * carrier, user, hotspot. Only the first one that applies is logged and added to the caller's
	 * list.
	 */
	private boolean CommonSwitchingAllowed(String operation)
	{
		return (IsMonitorMode()) ? FalseAndLog(operation, TWiFiSwitchRestriction.WSRSTR_MONITOR_MODE) : 
			(ScreenIsOff()) ? FalseAndLog(operation, TWiFiSwitchRestriction.WSRSTR_SCREEN_OFF) : 			// The screen must be on
			(!mControlEnabledByCarrier) ? FalseAndLog(operation, TWiFiSwitchRestriction.WSRSTR_DISABLED_BY_SERVER) :	// Carrier has to enable the feature
			(!mControlEnabledByUser) ? FalseAndLog(operation, TWiFiSwitchRestriction.WSRSTR_DISABLED_BY_USER) :	// Wi-Fi control has to be enabled
			(IsMobileHotspotActivated()) ? FalseAndLog(operation, TWiFiSwitchRestriction.WSRSTR_MOVILE_HOTSPOT_ACTICATED) :	// Mobile hotspot must not be active
			true;
	}
	
	/**
	 * Adds battery, a recent by-request switch off, and airplane mode; the early returns mean only
	 * the first failing restriction is recorded.
	 */
	private boolean IsSwitchingOnAllowed()
	{
		if (!CommonSwitchingAllowed("on"))
			return false;
		if (BatteryTooLow())		// Battery has to be at least min level
			return FalseAndLog("on", TWiFiSwitchRestriction.WSRSTR_BATTERY_TOO_LOW);
		if (SwitchedOffRecently())		// Wi-Fi card was not auto switched-off too recently
			return FalseAndLog("on", TWiFiSwitchRestriction.WSRSTR_SWITCHED_OFF_RECENTLY, "Wi-Fi card switched off " + LastSwitchReason() + " not too long ago");
		if (IsInAirplaneMode())		// We should not be in airplane mode
			return FalseAndLog("on", TWiFiSwitchRestriction.WSRSTR_AIRPLANE_MODE);
		if (WfLog.mLevel >= 4)
			WfLog.Debug(module, "Switch on allowed. Checking current conditions...");
		return true;
	}
	
	/**
	 * Any reason other than manual, including none recorded, gives the by-request text.
	 */
	private String LastSwitchReason()
	{
		return (mLastSwitchReason == SWITCH_REASON_MANUAL) ? "manually" : "by-WeFi";
	}
	
	private boolean FalseAndLog(String onOff, TWiFiSwitchRestriction restriction)
	{
		String restrictionLog = RestrictionLog(restriction);
		return FalseAndLog(onOff, restriction, restrictionLog);
	}
	
	/**
	 * Always returns false so restriction checks can return it directly; the restriction is added
	 * to the caller's list only during a ShouldSwitchOn or ShouldSwitchOff query.
	 */
	private boolean FalseAndLog(String onOff, TWiFiSwitchRestriction restriction, String restrictionLog)
	{
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module, "Switch " + onOff + " not allowed: " + restrictionLog);
    	if (mRestrictions != null)
    	{
        	WfWiFiSwitchRestrictionItf restrictionItf = WfWiFiSwitchRestriction.Create(restriction);
        	mRestrictions.add(restrictionItf);
    	}
		return false;
	}
	
	/**
	 * Collects on reasons as bits: external power when the plug trigger is on, the start reason on
	 * the first evaluation only, then the location reasons. Example: plugged in at start sets both
	 * the power and the start bit.
	 */
	private int SwitchOnReasons()
	{
		int bitField = 0;
		if (mPluggedInEnabled)
		{
			if (PowerSupply() == TPowerSupply.PWS_EXTERNAL_SOURCE)
				bitField |= WiFiSwitchReason(TWiFiSwitchReason.WSR_EXTERNAL_POWER_SUPPLY);
		}
		if (mFirstTime && mWeFiStartEnabled)
			bitField |= WiFiSwitchReason(TWiFiSwitchReason.WSR_WEFI_START);
		bitField |= SwitchOnLocationReasons();
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module, SwitchOnLog(bitField));
		return bitField;
	}
	
	/**
	 * The bit position is the enum's integer value; AddReasonString tests the same shift when
	 * turning a field into text.
	 */
	private int WiFiSwitchReason(TWiFiSwitchReason reason)
	{
		if (mReasons != null)
		{
	        WfWiFiSwitchReasonItf reasonItf = WfWiFiSwitchReason.Create(reason);
	        mReasons.add(reasonItf);
		}
		return 1 << reason.FromEnumToInt();
	}
	
	private boolean IsInAirplaneMode()
	{
		TDeviceOperationMode mode = DeviceOperationMode();
		return (mode == TDeviceOperationMode.DOM_AIRPLANE_MODE);
	}
	
	private boolean IsMobileHotspotActivated()
	{
		TMobileHotspotState state = MobileHotspotState();
		return (state == TMobileHotspotState.MHS_ACTIVATED);
	}
	
	/**
	 * Switching off also needs: no by-request switch on too recently, no external power, no Wi-Fi
	 * connection, no SPOC or external profile in scan, and no location objection.
	 * LocationForbidsSwitchOff records its own restriction, hence the plain false.
	 */
	private boolean IsSwitchingOffAllowed()
	{
		return (!CommonSwitchingAllowed("off")) ? false :
			(SwitchedOnRecently()) ? FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_SWITCHED_ON_RECENTLY, "Wi-Fi card switched on " + LastSwitchReason() + " not too long ago") :
			(IsExternalPowerSupply()) ? FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_EXTERNAL_POWER_SUPPLY) :
			(IsConnectedToWiFi()) ? FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_CONNECTED_TO_WIFI) :
			(SpocAvailable()) ? FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_SPOC_AVAILABLE) :
			(ExternalProfileAvailable()) ? FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_EXTERNAL_PROFILE_AVAILABLE) :
			(LocationForbidsSwitchOff()) ? false :
			true;
	}
	
	/**
	 * These three come from the AP supplier; each one blocks switching off when true.
	 */
	public boolean IsConnectedToWiFi()
	{
		return mApSupplier.IsConnectedToWiFi();
	}
	
	public boolean SpocAvailable()
	{
		return mApSupplier.SpocAvailable();
	}
	
	public boolean ExternalProfileAvailable()
	{
		return mApSupplier.ExternalProfileAvailable();
	}
		
	/**
	 * The only off reason is exhausted Wi-Fi options past the grace period.
	 */
	private int SwitchOffReasons()
	{
		int bitField = 0;
		bitField |= ConnectionOptionsExhausted();
    	if (WfLog.mLevel >= 4)
    		WfLog.Debug(module, SwitchOffLog(bitField));
		
		return bitField;
	}
	
	/**
	 * Example: grace 30 s, so 25 s of screen-on time gives 0 and 31 s gives the exhausted bit; a
	 * grace of 0 gives the bit once any screen-on time has passed.
	 */
	private int ConnectionOptionsExhausted()
	{
		if (mWifiOptionsExhausted)
		{
			long screenOn = MillisecondsInScreenOnSinceWiFiExhausted();
			if (screenOn > mGraceSecondsSinceExhausted*1000)
				return WiFiSwitchReason(TWiFiSwitchReason.WSR_WIFI_OPTIONS_EXHAUSTED);
		}
		return 0;
	}
	
	/**
	 * The stored total plus the running interval when the screen is on now.
	 */
	private long MillisecondsInScreenOnSinceWiFiExhausted()
	{
		long millis = mScreenOnAccumulative;
		if (ScreenState() == TScreenState.SST_SCREEN_ON)
			millis += (Now() - mScreenOnTimestamp);
		return millis;
	}
	
	private String SwitchOffLog(int bitField)
	{
    	StringBuilder sb = new StringBuilder("");
		if (bitField == 0)
			sb.append("No reason for switching Wi-Fi off");
		else
			sb.append("Switching Wi-Fi off [").append(OneLineOffReasons(bitField)).append("]");
		return sb.toString();
	}
	
	/**
	 * Power, monitor mode and screen are read live from their managers on each call, not cached.
	 */
	private boolean IsExternalPowerSupply()
	{
		TPowerSupply powerSupply = PowerSupply();
		return (powerSupply == TPowerSupply.PWS_EXTERNAL_SOURCE);
	}
	
	private boolean IsMonitorMode()
	{
		TConnMode connMode = mConnPicker.GetConnectionMode();
		return (connMode == TConnMode.WCM_MONITOR_MODE);
	}
	
	private boolean ScreenIsOff()
	{
		TScreenState screenState = ScreenState();
		return (screenState == TScreenState.SST_SCREEN_OFF);
	}
	
	/**
	 * An unknown (negative) level counts as too low; otherwise too low means below the minimum,
	 * which depends on the power supply. Example: on battery with minimum 15, 15% passes and 14%
	 * fails; plugged in, 74% fails against 75.
	 */
	private boolean BatteryTooLow()
	{
		int minBattery = MinBatteryPercent();
		int current = BatteryPercent();
    	boolean batteryTooLow;
    	if (current < 0)
    	{
    		// Should not happen, but having battery level as part of Wi-Fi control criteria, I am sticking on the safe side...
    		if (WfLog.mLevel >= 4)
    			WfLog.Debug(module,"Unknown battery charge level. Assume battery is too low");
    		batteryTooLow = true;
    	}
    	else
    	{
			batteryTooLow = (current >= minBattery) ? false : true;
			if (batteryTooLow)
			{
	    		if (WfLog.mLevel >= 4)
	    			WfLog.Debug(module,"Battery is too low: Current=" + current + ",minimum=" + minBattery);
			}
    	}
    	return batteryTooLow;
	}
	
	private boolean SwitchedOffRecently()
	{
		return SwitchedRecently(SWITCH_TYPE_OFF);
	}
	
	private boolean SwitchedOnRecently()
	{
		return SwitchedRecently(SWITCH_TYPE_ON);
	}
	
	/**
	 * True only when the last recorded switch matches the asked type and happened less than
	 * SuspendMinutes ago; a manual last switch gives 0 minutes and so does not block. Example:
	 * by-request off with 15 minutes, 10 minutes ago, so switching on is held back 5 more minutes.
	 */
	private boolean SwitchedRecently(int type)
	{
		boolean result = false;
		if (mLastSwitchType != type)
		{
			if (mLastSwitchType == NO_SWITCH)
			{
    			if (WfLog.mLevel >= 4)
    				WfLog.Debug(module, "SwitchedRecently returns false, because there was never a switch");
			}
			else
			{
	    		if (WfLog.mLevel >= 2)
	    			WfLog.Warn(module, "SwitchedRecently returns false, because of type mismatch. last=" + mLastSwitchType + ",type=" + type);
			}
		}
		else
		{
			long now = Now();
			int suspendMilli = SuspendMinutes() * 60 * 1000;
			long elapsed = now - mLastSwitchTime;
			if (elapsed < suspendMilli)
				result = true;
			if (WfLog.mLevel >= 4)
				WfLog.Debug(module, "SwitchedRecently returns " + result + ",type=" + LastSwitchTypeStr() + ",elapsed=" + elapsed + ",need=" + suspendMilli);
		}

		return result;
	}
	
	/**
	 * Hold-off after the last switch: 0 for a manual switch or none recorded, otherwise the
	 * by-request hold-off for that direction.
	 */
	private int SuspendMinutes()
	{
		int minutes = 0;
		if (mLastSwitchType == SWITCH_TYPE_OFF)
			minutes = (mLastSwitchReason == SWITCH_REASON_MANUAL) ? 0 : mSuspendMinutesAfterOffAuto;
		else if (mLastSwitchType == SWITCH_TYPE_ON)
			minutes = (mLastSwitchReason == SWITCH_REASON_MANUAL) ? 0 : mSuspendMinutesAfterOnAuto;
		return minutes;
	}
	

	
	/**
	 * Truncates toward zero: 32.123456 becomes 3212345.
	 */
	private static int CoordinateToInt(double coordinate)
	{
		return (int)(coordinate * COORDINATE_ACCURACY);
	}
	
	private static double IntToCoordinate(int intCoordinate)
	{
		return (double)intCoordinate / (double)COORDINATE_ACCURACY;
	}
	
	private static void Close(WfConfigKeyItf key)
	{
		if (key != null)
			key.Close();
	}
	
	/**
	 * The GetOrSet helpers read with a default and write the result back, so each setting is
	 * present in config after start; write errors propagate.
	 */
	private static boolean GetOrSetBoolean(
			WfConfigItf conf,
			String fullKeyPath,
			String valueName,
			boolean defaultValue)
			throws WfException
	{
		boolean value = conf.GetBoolean(fullKeyPath, valueName, defaultValue);
		conf.SetBoolean(fullKeyPath, valueName, value);
		return value;
	}
	
	private static int GetOrSetInt32(
			WfConfigItf conf,
			String fullKeyPath,
			String valueName,
			int defaultValue)
			throws WfException
	{
		int value = conf.GetInt32(fullKeyPath, valueName, defaultValue);
		conf.SetInt32(fullKeyPath, valueName, value);
		return value;
	}
	
	private long GetOrSetInt64(
			WfConfigItf conf,
			String fullKeyPath,
			String valueName,
			long defaultValue)
			throws WfException
	{
		long value = conf.GetInt64(fullKeyPath, valueName, defaultValue);
		conf.SetInt64(fullKeyPath, valueName, value);
		return value;
	}

	/**
	 * Local time in milliseconds from the shared time factory; every timestamp compared in this
	 * class comes from it or from the location manager's millisecond report time.
	 */
	private static long Now()
	{
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		return timeFactory.LocalTime();
	}

	private static WfTimerItf CreateTimer()
			throws WfException
	{
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		return timeFactory.CreateTimer();
	}
	
    private static String ExternalRequestStartLog(String method)
    {
    	return "EXTERNAL REQUEST: " + method;
    }
    
    private static String ExternalRequestEndLog(String method)
    {
    	return "EXTERNAL End: " + method;
    }

	public TConnMode ConnMode()
	{
		return mConnPicker.GetConnectionMode();
	}
	
	public boolean EnabledByCarrier()
	{
		return mControlEnabledByCarrier;
	}
	
	public boolean EnabledByUser()
	{
		return mControlEnabledByUser;
	}
	
	/**
	 * Suspension length in milliseconds; 0 means no automatic re-enable.
	 */
	public long MillisSuspendEnabling()
	{
		return 60 * 1000 * mControlSuspendMinutes;
	}
	
	/**
	 * 0 while control is enabled.
	 */
	public long MillisSinceUserDisable()
	{
		return (mControlEnabledByUser) ? 0 : Now() - mControlEnabledByUserChangeTime;
	}

	public boolean TriggerPluginEnabled()
	{
		return mPluggedInEnabled;
	}
	
	public boolean TriggerWeFiStartEnabled()
	{
		return mWeFiStartEnabled;
	}

	/**
	 * The system-state getters query the manager on every call, so decisions use current values
	 * rather than the last callback argument.
	 */
	public TPowerSupply PowerSupply()
	{
		WfSystemStateMgrItf systemMgr = CoreFactory.GetSystemStateMgr();
		return systemMgr.GetPowerSupply();
	}
	
	public TScreenState ScreenState()
	{
		WfSystemStateMgrItf systemMgr = CoreFactory.GetSystemStateMgr();
		return systemMgr.GetScreenState();
	}
	
	public TMobileHotspotState MobileHotspotState()
	{
		WfSystemStateMgrItf systemMgr = CoreFactory.GetSystemStateMgr();
		return systemMgr.GetMobileHotspotState();
	}

	/**
	 * Returns the last switch only when it matches the current card state (off while the card is
	 * off, on while on); otherwise null. Its suspend time comes from SuspendMinutes, so it is 0
	 * for a manual switch.
	 */
	public WfWiFiLastSwitchItf GetLastSwitch()
	{
		WfWiFiLastSwitch wwfls = null;
		boolean recent = (mLastKnownWiFiCardState == TWiFiCardState.WCD_SWITCHED_OFF) ?
				(mLastSwitchType == SWITCH_TYPE_OFF) :
				(mLastSwitchType == SWITCH_TYPE_ON);
		if (recent)
		{
			boolean manual = (mLastSwitchReason == SWITCH_REASON_MANUAL);
			long millisecondsSince = Now() - mLastSwitchTime;
			long suspendMilliseconds = 60000 * SuspendMinutes();
			wwfls =  WfWiFiLastSwitch.Create(manual, mLastSwitchCoordinates, millisecondsSince, suspendMilliseconds);
		}
		return wwfls;
	}
	
	public boolean IsFavoriteLocation()
	{
		return mIsFavoriteLocation;
	}
	
	/**
	 * While the favorite trigger is on, switching off is refused when the location is not fresh
	 * and when at a favorite location; each case adds its restriction.
	 */
	public boolean LocationForbidsSwitchOff()
	{
		if (!mFavoriteLocationEnabled)
			return false;
		boolean hasFreshLocation =  HasFreshLocation();
		if (!hasFreshLocation)
		{
			FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_UNKNOWN_LOCATION);
			return true;
		}

		if (mIsFavoriteLocation)
			FalseAndLog("off", TWiFiSwitchRestriction.WSRSTR_USER_FAVORITE_LOCATION);
		return mIsFavoriteLocation;
	}
	
	/**
	 * Query that also fills the caller's lists. Reasons are computed even when switching is not
	 * allowed, so the lists describe both sides; they are detached before returning so later
	 * evaluations do not write to them.
	 */
	public boolean ShouldSwitchOff(
			ArrayList<WfWiFiSwitchRestrictionItf> restrictions,
			ArrayList<WfWiFiSwitchReasonItf> reasons)
	{
		synchronized(this)
		{
			mRestrictions = restrictions;
	    	mReasons = reasons;

			boolean shouldSwitchOff = true;
			boolean allowed = IsSwitchingOffAllowed();
			int reasonsBitField = SwitchOffReasons();
			boolean hasReason = (reasonsBitField != 0);
			mReasons = null;
			mRestrictions = null;
			shouldSwitchOff = (!allowed || !hasReason) ? false : shouldSwitchOff;
			return shouldSwitchOff;
		}
	}
	
	/**
	 * 0 when options are not exhausted.
	 */
	public long SecondsInScreenOnAfterWiFiOptionsExhausted()
	{
		return (!mWifiOptionsExhausted) ? 0 : MillisecondsInScreenOnSinceWiFiExhausted() / 1000;
	}
	
	public long GraceSecondsSinceExhausted()
	{
		return mGraceSecondsSinceExhausted;
	}
	
	/**
	 * Locked wrapper; ShouldSwitchOn_ attaches the lists for one check and does not look at the
	 * card state. After construction mFirstTime is false, so the start reason is not reported
	 * here.
	 */
	public boolean ShouldSwitchOn(
			ArrayList<WfWiFiSwitchRestrictionItf> restrictions,
			ArrayList<WfWiFiSwitchReasonItf> reasons)
	{
		synchronized(this)
		{
        	if (WfLog.mLevel >= 4)
        		WfLog.Debug(module, ExternalRequestStartLog("ShouldSwitchOn"));
			boolean ret = ShouldSwitchOn_(restrictions, reasons);
        	if (WfLog.mLevel >= 4)
        		WfLog.Debug(module, ExternalRequestEndLog("ShouldSwitchOn"));
			return ret;
		}
	}
	
	private boolean ShouldSwitchOn_(
			ArrayList<WfWiFiSwitchRestrictionItf> restrictions,
			ArrayList<WfWiFiSwitchReasonItf> reasons)
	{
		mRestrictions = restrictions;
    	mReasons = reasons;

		boolean shouldSwitchOn = true;
		boolean allowed = IsSwitchingOnAllowed();
		int reasonsBitField = SwitchOnReasons();
		boolean hasReason = (reasonsBitField != 0);
		mReasons = null;
		mRestrictions = null;
		shouldSwitchOn = (!allowed || !hasReason) ? false : shouldSwitchOn;
		return shouldSwitchOn;
	}
	
	public int BatteryPercent()
	{
		WfSystemStateMgrItf systemMgr = CoreFactory.GetSystemStateMgr();
		return systemMgr.GetBatteryChargePercent();
	}
	
	/**
	 * The charging minimum applies whenever the supply is external.
	 */
	public int MinBatteryPercent()
	{
		WfSystemStateMgrItf systemMgr = CoreFactory.GetSystemStateMgr();
		boolean externalSource = (systemMgr.GetPowerSupply() == TPowerSupply.PWS_EXTERNAL_SOURCE);
		return (externalSource) ? mMinBatteryWhileCharging : mMinBatteryGeneral;
	}

	public TDeviceOperationMode DeviceOperationMode()
	{
		WfSystemStateMgrItf systemMgr = CoreFactory.GetSystemStateMgr();
		return systemMgr.GetDeviceOperationMode();
	}
	
	public TWiFiCardState WiFiCardState()
	{
		WfSystemStateMgrItf systemMgr = CoreFactory.GetSystemStateMgr();
		return systemMgr.GetWiFiCardState();
	}

	/**
	 * Unknown when there is no cell data or it is not available.
	 */
	public TCellNetworkType CellNetworkType()
	{
		TCellNetworkType cellNetworkType = TCellNetworkType.CNT_UNKNOWN;
		WfCellItf cellData = mCellMgr.GetCellData();
		boolean available = (cellData != null) && cellData.IsDataAvailable();
		if (available)
			cellNetworkType = cellData.GetNetworkType();
		return cellNetworkType;
	}
	
	/**
	 * Both data views are this object itself.
	 */
	public WfWiFiSwitchOnDataItf GetSwitchOnData()
	{
		return this;
	}
	
	public WfWiFiSwitchOffDataItf GetSwitchOffData()
	{
		return this;
	}

	/**
	 * Same lock-and-log pattern as ShouldSwitchOn.
	 */
	public boolean IsFarEnoughFromLastAutoWiFiOff()
	{
		synchronized(this)
		{
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module,ExternalRequestStartLog("IsFarEnoughFromLastAutoWiFiOff"));
			boolean ret = IsFarEnoughFromLastAutoWiFiOff_();
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module,ExternalRequestEndLog("IsFarEnoughFromLastAutoWiFiOff"));
			return ret;
		}
	}
	
	/**
	 * Probing condition: a fresh location, stationary long enough, and either no stored switch
	 * coordinates or more than mMetersFromAutoOff from those of the last switch, whatever its
	 * type. Example: 250 m away with 200 m required gives true; 150 m gives false.
	 */
	private boolean IsFarEnoughFromLastAutoWiFiOff_()
	{
		boolean result = false;
		if (HasFreshLocation())
		{
			if (IsStationaryLongEnough_())
			{
				if (mLastSwitchCoordinates == null)
				{
					if (WfLog.mLevel >= 4)
						WfLog.Debug(module,"Last switch had no coordinates. Assuming far enough.");
					result = true;
				}
				else
				{
					double distance = WfEarthUtils.DistanceInMeters(mLastSwitchCoordinates, mLastLocation);
					result = (distance > this.mMetersFromAutoOff);
					if (WfLog.mLevel >= 4)
						WfLog.Debug(module,"Far enough from Wi-Fi off returns " + result + ": distance=" + distance + ",min=" + this.mMetersFromAutoOff);
				}
			}
		}
		return result;
	}
	
	public boolean IsStationaryLongEnough()
	{
		synchronized(this)
		{
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module,ExternalRequestStartLog("IsStationaryLongEnough"));
			boolean ret = IsStationaryLongEnough_();
	    	if (WfLog.mLevel >= 4)
	    		WfLog.Debug(module,ExternalRequestEndLog("IsStationaryLongEnough"));
			return ret;
		}
	}
	
	/**
	 * Example with defaults: an anchor set 4 minutes ago is not stationary (300000 ms needed);
	 * after 6 minutes, less than 200 m from the anchor is stationary, 200 m or more is not.
	 */
	private boolean IsStationaryLongEnough_()
	{
		boolean stationary = false;
		long timeSinceMovement = (Now() - mMovementAnchorTimestamp);
		if (timeSinceMovement < mNotMovingMilli)
		{
			if (WfLog.mLevel >= 4)
				WfLog.Debug(module, NotStationaryBecauseOfTime(timeSinceMovement));
		}
		else
		{
			double metersMoved = WfEarthUtils.DistanceInMeters(mLastLocation, mMovementAnchor);
			if (metersMoved >= mNotMovingMeters)
			{
				if (WfLog.mLevel >= 4)
					WfLog.Debug(module, NotStationaryBecauseOfDistance(metersMoved));
			}
			else
			{
				if (WfLog.mLevel >= 4)
					WfLog.Debug(module, StationaryLog(timeSinceMovement, metersMoved));
				stationary = true;
			}
		}
		return stationary;
	}
	
	private String NotStationaryBecauseOfTime(long timeSinceMovement)
	{
		StringBuilder sb = new StringBuilder("Not stationary: ");
		if (mMovementAnchorTimestamp > 0)
		{
			sb.append(TimeGlobals.ShortTimeIntervalString("Not long enough in the same area. sinceMove=", timeSinceMovement));
			sb.append(TimeGlobals.ShortTimeIntervalString(",required=", mNotMovingMilli));
		}
		else
			sb.append("No location report is yet available");
		return sb.toString();
	}
	
	private String NotStationaryBecauseOfDistance(double metersMoved)
	{
		StringBuilder sb = new StringBuilder("Not stationary: ");
		sb.append("because location changed too much from anchor: movement=");
		sb.append(metersMoved).append(",max=").append(mNotMovingMeters);
		return sb.toString();
	}
	
	private String StationaryLog(long timeSinceMovement, double metersMoved)
	{
		StringBuilder sb = new StringBuilder("Stationary: ");
		sb.append(TimeGlobals.ShortTimeIntervalString("Since anchor=", timeSinceMovement));
		sb.append(TimeGlobals.ShortTimeIntervalString("(min=", mNotMovingMilli));
		sb.append("),moved=").append((int)metersMoved).append("(max=").append(mNotMovingMeters).append(')');
		return sb.toString();
	}
	
	/**
	 * Location reasons need a fresh location; the favorite reason also needs the favorite trigger,
	 * probing does not.
	 */
	private int SwitchOnLocationReasons()
	{
		boolean hasFreshLocation = HasFreshLocation();
		int bitField = 0;
		if (hasFreshLocation)
		{
			if (mFavoriteLocationEnabled && mIsFavoriteLocation)
				bitField |= WiFiSwitchReason(TWiFiSwitchReason.WSR_FAVORITE_LOCATION);
			if (IsFarEnoughFromLastAutoWiFiOff_())
				bitField |= WiFiSwitchReason(TWiFiSwitchReason.WSR_PROBING);
		}
		return bitField;
	}
	
	/**
	 * Trigger settings are appended whether or not they apply; disabled ones show N/R.
	 */
	private String SwitchOnLog(int bitField)
	{
    	StringBuilder sb = new StringBuilder("");
		if (bitField == 0)
			sb.append("No reason for switching Wi-Fi on");
		else
			sb.append("Switching Wi-Fi on [").append(OneLineOnReasons(bitField)).append("]");
		if (IsEnabled(sb,"power", mPluggedInEnabled))
			sb.append(PowerSupply());
		if (IsEnabled(sb, "startup", mWeFiStartEnabled))
			sb.append(mFirstTime);
		sb.append(LocationOnLog());
		return sb.toString();
	}
	
	/**
	 * Appends the label, and N/R when disabled; the caller appends the value only when this
	 * returns true.
	 */
	private static boolean IsEnabled(StringBuilder sb, String subject, boolean value)
	{
		sb.append(',').append(subject).append('=');
		if (!value)
			sb.append("N/R");
		return value;
	}
	
	/**
	 * Fresh means a report has been received and it is under 10 minutes (600000 ms) old; the zero
	 * timestamp seeded at start means no report.
	 */
	public boolean HasFreshLocation()
	{
		boolean fresh = false;
		if (mLastLocationTimestamp != 0)
		{
			long since = MsSinceLastLocationReport();
			long relevancy = LocationReportRelevancyPeriodMs();
			if (since < relevancy)
				fresh = true;
		}
		return fresh;
	}
	
	private long MsSinceLastLocationReport()
	{
		return Now() - mLastLocationTimestamp;
	}
	
	/**
	 * Log text only; the favorite value is shown when a report exists and is within the relevancy
	 * period.
	 */
	private String LocationOnLog()
	{
		StringBuilder sb = new StringBuilder("");
		if (mFavoriteLocationEnabled)
		{
			boolean hasLocation = HasLocation();
			if (hasLocation)
			{
				long since = MsSinceLastLocationReport();
				long relevancy = LocationReportRelevancyPeriodMs();
				if (since <= relevancy)
				{
					if (IsEnabled(sb, "favLocation", mFavoriteLocationEnabled))
						sb.append(mIsFavoriteLocation);
				}
				else
					sb.append(",location=Too-old");
			}
			else
				sb.append(",location=Not-available");
		}
		else
			sb.append(",favLocation=N/R,pubLocation=N/R");
		return sb.toString();
	}
	
	private boolean HasLocation()
	{
		return mLastLocationTimestamp > 0;
	}
	
	private static long LocationReportRelevancyPeriodMs()
	{
		return LOCATION_REPORT_RELEVANCY_MINUTES * 60 * 1000;
	}
	
	/**
	 * Turns the multi-line reason text into one line: the leading '>' marks are removed and line
	 * breaks become commas.
	 */
	private static String OneLineOnReasons(int reasonBitField)
	{
		return OnReasonToString(reasonBitField).replace('\n', ',').replace(">", "");
	}
	
	/**
	 * Each set bit adds one line '>name'; bits not listed here add nothing.
	 */
	private static String OnReasonToString(int reasonBitField)
	{
    	StringBuilder sb = new StringBuilder("");
    	AddReasonString(sb, reasonBitField, TWiFiSwitchReason.WSR_CELL_CONN_LOST,			"Cell conn lost");
    	AddReasonString(sb, reasonBitField, TWiFiSwitchReason.WSR_EXTERNAL_POWER_SUPPLY,	"Plugged in");
    	AddReasonString(sb, reasonBitField, TWiFiSwitchReason.WSR_FAVORITE_LOCATION,		"Favorite location");
    	AddReasonString(sb, reasonBitField, TWiFiSwitchReason.WSR_INTERNATIONAL_ROAMING,	"International roaming");
    	AddReasonString(sb, reasonBitField, TWiFiSwitchReason.WSR_PUBLIC_LOCATION,			"Public location");
    	AddReasonString(sb, reasonBitField, TWiFiSwitchReason.WSR_WEFI_START,				"WeFi Start");
	    AddReasonString(sb, reasonBitField, TWiFiSwitchReason.WSR_PROBING,					"Probing");
    	return sb.toString();
	}
	
	private static void AddReasonString(
			StringBuilder sb,
			int reasonBitField,
			TWiFiSwitchReason reason,
			String s)
	{
		// Shift binds tighter than &, so this tests the reason's own bit in the field.
		if ((1 << reason.FromEnumToInt() & reasonBitField) != 0)
		{
			if (sb.length() > 0)
				sb.append("\n");
			sb.append('>').append(s);
		}
	}
	
	private static String OneLineOffReasons(int reasonBitField)
	{
		return OffReasonToString(reasonBitField).replace('\n', ',').replace(">", "");
	}
	
	private static String OffReasonToString(int reasonBitField)
	{
    	StringBuilder sb = new StringBuilder("");
    	AddReasonString(sb, reasonBitField, TWiFiSwitchReason.WSR_WIFI_OPTIONS_EXHAUSTED,	"WiFi exhausted");
    	return sb.toString();
	}
	
	/**
	 * Log text for each restriction; the default case covers values not listed.
	 */
	private static String RestrictionLog(TWiFiSwitchRestriction restriction)
	{
		String s;
		switch(restriction)
		{
		case WSRSTR_AIRPLANE_MODE:
			s = "Airplane mode";
			break;
		case WSRSTR_BATTERY_TOO_LOW:
			s = "Battery is too low";
			break;
		case WSRSTR_CONNECTED_TO_WIFI:
			s = "Device is connected to Wi-Fi";
			break;
		case WSRSTR_DISABLED_BY_SERVER:
			s = "Operator disabled";
			break;
		case WSRSTR_DISABLED_BY_USER:
			s = "User disabled";
			break;
		case WSRSTR_EXTERNAL_POWER_SUPPLY:
			s = "Device is connected to an external power supply";
			break;
		case WSRSTR_EXTERNAL_PROFILE_AVAILABLE:
			s = "A spot with an external profile is in scan";
			break;
		case WSRSTR_MONITOR_MODE:
			s = "WeFi is in Monitor mode";
			break;
		case WSRSTR_MOVILE_HOTSPOT_ACTICATED:
			s = "Mobile Hotspot is activated";
			break;
		case WSRSTR_SCREEN_OFF:
			s = "Screen is off";
			break;
		case WSRSTR_SPOC_AVAILABLE:
			s = "SPOC in scan";
			break;
		case WSRSTR_SWITCHED_OFF_RECENTLY:
			s = "Switched off recently";
			break;
		case WSRSTR_SWITCHED_ON_RECENTLY:
			s = "Switched on recently";
			break;
		case WSRSTR_UNKNOWN_LOCATION:
			s = "Location unavailable. Can't decide based on location, so deciding to avoid action.";
			break;
		case WSRSTR_USER_FAVORITE_LOCATION:
			s = "Device is in a user's favorite Wi-Fi location";
			break;
		default:
			s = "Unknown restriction: " + restriction;
		}
		return s;
	}
	
	/**
	 * Read before observers are registered, so the first card callback is compared with the real
	 * state instead of the field's switched-off default.
	 */
	private void InitWifiCardState()
	{
        WfSystemStateMgrItf systemMgr = CoreFactory.GetSystemStateMgr();
        this.mLastKnownWiFiCardState = systemMgr.GetWiFiCardState();
	}
}
