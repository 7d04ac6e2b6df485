/*
 * Turns connection-related notifications, system-state callbacks and periodic polls into behaviour
 * records. These are four in-progress measurements (Wi-Fi, cell, WiMAX, no-connection) plus one
 * reusable event object. Handlers that need provider data gather it through _CALLSBACK helpers
 * before entering synchronized(this), change the shared state inside it, and deliver queued
 * observer items through TellObserver after leaving it. A concluded measurement or a built event
 * goes to Storage in its own transaction, or to PendingItems while a report is out; the queue is
 * flushed when report-done arrives, and total items are capped with one slot kept for a
 * limit-exceeded event. Each change to an open measurement is copied to IncompleteMeasurements so
 * the next start notification can conclude what an interrupted run left behind, and
 * SetMetaDataSuppliers must run after Create before any notification or poll reaches mUxt.
 */
package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.ApStart;
import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.CellNetworkDecidedByWeFi;
import com.bratenor.behave.notif.CellNetworkDisconnected;
import com.bratenor.behave.notif.CellRssiChanged;
import com.bratenor.behave.notif.CellTechChanged;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.CnrEventBase;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.behave.notif.CnuChange;
import com.bratenor.behave.notif.ConnectedDevices;
import com.bratenor.behave.notif.ConnectedPeersNotif;
import com.bratenor.behave.notif.CustomCounterOperation;
import com.bratenor.behave.notif.FavoriteSpotPopup;
import com.bratenor.behave.notif.Latency;
import com.bratenor.behave.notif.NotificationClicked;
import com.bratenor.behave.notif.OpnConnectFailed;
import com.bratenor.behave.notif.OpnLoginSuccessful;
import com.bratenor.behave.notif.ProfileChange;
import com.bratenor.behave.notif.ServerTalkStatus;
import com.bratenor.behave.notif.SimpleEvent;
import com.bratenor.behave.notif.SyncTime;
import com.bratenor.behave.notif.TBandwidthType;
import com.bratenor.behave.notif.TCode;
import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.behave.notif.TOpnConnectFailReason;
import com.bratenor.behave.notif.TUxtDeleteReason;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.TopologySucceeded;
import com.bratenor.behave.notif.TrafficApplications;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.behave.notif.TrafficLimitExceeded;
import com.bratenor.behave.notif.TrafficWiFi;
import com.bratenor.behave.notif.TrafficWimax;
import com.bratenor.behave.notif.UgmSelection;
import com.bratenor.behave.notif.UxtMeasurementsDeleted;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOff;
import com.bratenor.behave.notif.WeFiAttemptToTurnWiFiOn;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.notif.WeFiPremiumLoginFailure;
import com.bratenor.behave.notif.WeFiPremiumLoginSuccess;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WeFiStartsConnecting;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.behave.notif.WifiRssiChanged;
import com.bratenor.behave.notif.WimaxNetworkConnected;
import com.bratenor.behave.notif.WimaxNetworkDisconnected;
import com.bratenor.behave.notif.WimaxRssiChanged;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.file.WeFiFileUtils;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.ThreadsFactoryItf;
import com.bratenor.thrd.ThreadsGlobals;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.hes.TActiveModeType;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCellAround;
import com.bratenor.types.hes.TCellDataState;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TMobileHs;
import com.bratenor.types.hes.TNotifClickType;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.hes.TTrafficLimit;
import com.bratenor.types.hes.TUgmType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.uxt.WfNoUxt;
import com.bratenor.uxt.WfUxt;
import com.bratenor.uxt.WfUxtItf;
import com.bratenor.uxt.WfUxtParamsItf;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.WeFiHesConv;
import wefi.cl.WimaxData;

/**
 * 
 * Manager for behavior statistics
 * 
 * Main class that gathers all behavior that required for collecting
 * connection information.
 * Observer of system state, polling time and async work. Each notification handler gathers its
 * inputs first and then updates the shared measurements inside synchronized(this).
 * Turns behaviour notifications into measurement updates and stored events. Shared state, mEvent
 * in particular, is only touched inside synchronized(this). Handlers return 0 on success and -1
 * when the notification could not be applied.
 * Builds the current Wi-Fi, cell, WiMAX and no-conn measurements and the current event, then
 * stores each one or queues it while a report is being sent.
 *
 */
/*************************************************
  B e h a v i o r  M a n a g e r
***************************************************/
//Methods named xxx_CALLSBACK invoke call-backs; the call-backs are made
//outside of the lock, the measurement state is changed while holding it.
class BehaviorMgr implements BehaviorMgrItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf
{
  /**
   * Log tag used by the methods near the top of the class; later methods pass the same text as a
   * literal or through TAG, so log filtering by this name covers all of them.
   */
  private static final String module = "BehaviorMgr";
  /**
   * Name of the report storage file; Construct joins the same literal to mStorageDir through
   * BuildFileName, and a null result from Storage.Create makes construction fail with an error
   * code.
   */
  private static final String STORAGE_FILE = "behave_storage.bin";
  /**
   * Name of the persisted parameters file handled by BehaveParams, which holds the time-sync
   * values, hands out new connection ids through PromoteConnectionId and keeps the last shutdown
   * and limit-exceeded times across runs.
   */
  private static final String PARAMS_FILE = "behave_params.bin";
  private static final int    DEFAULT_OPN_NETWORK_ID = -1;
  /**
   * Largest allowed gap between the Wi-Fi card state change and the AP scan time in
   * ValidateWifiDataConsistency; when the card reads off but APs are seen and the two times differ
   * by more than 30,000 ms, a developer crash report is made.
   */
  private static final long   MAX_INTERVAL_BETWEEN_WIFI_SCAN_AND_STATE_UPDATES = 30*1000;
  /**
   * Default fill level for IsAlmostFull: with the default 300 items, 80 percent is reached at 240
   * stored plus pending items.
   */
  private static final int    DEFAULT_ALMOST_FULL_PERCENT = 80;
  /**
   * Default cap on stored plus pending items. StoreEvent and the Store*Measurement methods keep
   * the last slot for a limit-exceeded event, so at most 299 ordinary items fit with this value.
   */
  private static final int    DEFAULT_MAX_ITEMS = 300;
  /**
   * Initial value of mMaxSessionMilli; every measurement receives it through SetMaxDurationMilli
   * when its session starts, and the polling path splits sessions that pass it into virtual
   * sessions.
   */
  private static final long   DEFAULT_MAX_SESSION_MILLI = 60*60*1000;  // hour in millisec
  /**
   * Initial value of mMinSessionMilli: cell, WiMAX and no-conn measurements shorter than this are
   * not stored, and their per-BSSID failure counts are carried forward to the next stored
   * measurement instead.
   */
  private static final long   DEFAULT_MIN_SESSION_MILLI = 15*1000;     // 15 sec in millisec
  private static final long   MIN_SESSION_DURATION_FOR_WEFI_TRAFFIC_CHECK_MILLI = 300000;     // 5 minutes
  private static final boolean TRAFFIC_FROM_ANY_CONNECTION = true;

  /**
   * Threshold for BigTimeGapChange, 600,000 ms. Only a change strictly larger than this in the
   * local-minus-GMT or GMT-minus-server gap counts as a time jump.
   */
  private static final long BIG_TIME_CHANGE_MS = 10 * 1000 * 60; // 10 minutes
  /**
   * Local time of the last Wi-Fi card on/off change handled by SystemStateMgr_OnNewWiFiCardState;
   * zero until the first change. ValidateWifiDataConsistency measures the AP scan time against it.
   */
  private long              mWiFiCardStateChangeLocalTime;
  /**
   * Result text of DoConcludeConnMeasurement that allows the cell and WiMAX conclusion paths to
   * store the record; they compare against an equal literal with equals, so both texts must stay
   * identical.
   */
  private static final String MEASUREMENT_CONCLUSION_OK = "Concluded";
  /**
   * Result text for a connection measurement shorter than mMinSessionMilli; such a measurement is
   * not stored and its failure counts are kept for the next stored one.
   */
  private static final String MEASUREMENT_CONCLUSION_IGNORED = "Ignored";
  
  /**
   * Cap on storage plus pending items. Only SetMaxItems changes it, and it refuses values below 2
   * because one slot is always reserved for the limit-exceeded event.
   */
  private int   mMaxItems = DEFAULT_MAX_ITEMS;
  /**
   * Fill level from 0 to 100 at which IsAlmostFull reports true; SetAlmostFullPercent enforces the
   * range before storing it.
   */
  private int   mAlmostFullPercent = DEFAULT_ALMOST_FULL_PERCENT;
  /**
   * Allows defining how the traffic for the last session is computed when
   * 'shutting down' the behavior manager.
   */
  private boolean mComputeDurationOnShutdown = true;
  /**
   * Version of the WeFi platform that is running this code.
   */
  /* Persistent behavior parameters */
  private long  mWefiVersion = 0;
  // Last known state of the Wi-Fi card and of the screen.
  //
  // states
  private TWiFiCardState   mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
  /**
   * The cast makes the multiplication long. 1000 * 60 * 60 = 3,600,000 ms, one hour.
   */
  // ON or OFF or UNKNOWN
  private long        mMaxSessionMilli = DEFAULT_MAX_SESSION_MILLI;
  //! Minimal allowed length of a session which is measured by No Connection measurement. If it is too short - it is disregarded.
  private long        mMinSessionMilli = DEFAULT_MIN_SESSION_MILLI;
  /**
   * Latest screen state: read from the system state manager when it is set, then updated by
   * SystemStateMgr_OnNewScreenState. SetActiveMode derives active or standby from it, and every
   * new cell measurement copies it into screenState.
   */
  private TScreenState    mScreenState = TScreenState.SST_SCREEN_OFF;
  // Current measurements being gathered
  //
  // the pieces we need to take care of
  private WifiMeasurement  mWiFiMeasurement = null;
  /**
   * Cell measurement in progress. DoRestoreAfterCrash may replace this object with one loaded from
   * the previous run before concluding it, and the start handler then re-initializes whichever
   * object the field holds.
   */
  private CellMeasurement  mCellMeasurement = null;
  /**
   * WiMAX measurement in progress; replaced in the same way as the cell one during crash restore.
   */
  private WimaxMeasurement mWimaxMeasurement = null;
  /**
   * No-connection measurement; active only between StartNoConnMeasurement_CALLSBACK assigning it
   * an id and its conclusion.
   */
  private NoConnMeasurement  mNoConnMeasurement = null;
  /**
   * Single event object reused for every event: InitEvent resets it, the handler fills fields,
   * then StoreEvent hands it to storage or the pending queue. Filling and storing must stay inside
   * one synchronized(this) block so two handlers never interleave on it.
   */
  private Event            mEvent = null;  
  /**
   * Persistent store of finished measurements and events; created in Construct, which fails when
   * it cannot be created, and only touched while holding the lock.
   */
  private Storage          mStorage = null;
  /* max items in store&pending */
  private boolean          mSendingReport = false;
  /**
   * Items finished while a report is in flight (mSendingReport true); StorePendingItems moves them
   * into mStorage when report-done arrives and then empties this queue.
   */
  private PendingItems     mPendingItems = null;
  /**
   * The observer to notify about changes in the
   * statistics.
   */
  private BehaviorMgrObserverItf mObserver;
  /**
   * Observer notifications waiting for delivery. ClearObserverItems hands the list to TellObserver
   * and sets this field to null; PushObserverItem recreates it on the next add.
   */
  private ArrayList<BehaviorMgrObserverItem> mForObserver;
  /**
   * Directory returned by WeFiFileUtils.NormalizeDir; BuildFileName prefixes it to file names, and
   * the active UXT object is created with it.
   */
  private String         mStorageDir = null;
  // mCellConnected is true, if measurement reports collection for the active cellular connection
  private boolean        mCellConnected = false;
  /**
   * True from a WiMAX connected notification, or a start notification saying WiMAX is already
   * connected, until a WiMAX disconnect.
   */
  private boolean        mWimaxConnected = false;
  /**
   * Persistent parameters: time-sync values, new connection ids, last shutdown time and the time
   * the item limit was first exceeded. Non-null after a successful Construct.
   */
  private BehaveParams   mPersist = null;
  /**
   * Set by the start notification and cleared by shutdown. AllowHandling orders notifications by
   * it, and InMeasurement treats every measurement as inactive while it is false.
   */
  private boolean        mWeFiStarted = false;
  /**
   * Cnr of the best-graded AP in the last AP list kept in a stored measurement; -1 after an empty
   * list. DeleteCnrListIfPreviousBestGradeCnrStillSeen drops a new list that still contains this
   * cnr.
   */
  private long           mBestGradeCnrInPreviouslySentApList;
  /**
   * No-op UXT selected while the active one is disabled; mUxt always points at one of these two
   * objects once SetMetaDataSuppliers has run.
   */
  private WfNoUxt        mNoUxt;
  /**
   * Active UXT; created by SetMetaDataSuppliers and selected into mUxt only while its params
   * report Enabled.
   */
  private WfUxt          mActiveUxt;
  // control variables
  // keep a reference to the uxt:
  private WfUxtItf       mUxt;
  /* Current event being built */
  private IncompleteMeasurements mIncompleteMeasurements;

  /**
   * Connection-failure counts per BSSID taken from measurements that were not stored or whose AP
   * list was dropped; AddUnreportedFailureCounters adds them into the next stored AP list and then
   * clears the map.
   */
  private HashMap<Bssid, Integer>  mUnreportedNumConnFailures;
  /**
   * Internet-failure counts per BSSID, kept and released in the same way as the connection-failure
   * map.
   */
  private HashMap<Bssid, Integer>  mUnreportedNumInetFailures;

  /**
   * Unsent own traffic of the previous connection, kept when a new connection starts before the
   * old one is concluded; ConcludeWeFiOwnTraffic reads it back through
   * GetWeFiOwnTrafficFromPrevConnection.
   */
  private Traffic          mWeFiOwnTrafficPrevConnectionTraffic;
  /**
   * Connection id that mWeFiOwnTrafficPrevConnectionTraffic belongs to; 0 means nothing is kept.
   */
  private long             mWeFiOwnTrafficPrevConnectionId;
  /**
   * Connection id whose own traffic is being counted now; set on each connection start and reset
   * to 0 once that connection is concluded.
   */
  private long             mWeFiOwnTrafficCurrConnectionId;
  /**
   * Limits the own-traffic-exceeds-connection developer report to once per measurement; each
   * Restart*Measurement method clears it.
   */
  private boolean          mWefiTrafficExceedingConnectionTrafficAlreadyReported;

  /**
   * Samples of connection traffic, never the engine's own traffic; GetAverageRxBps reads it and
   * HandleTrafficDecrease resets it.
   */
  private WfSampleList mTrafficSampleList;

  // create and initialize 
  public static BehaviorMgr Create(String dir) throws WfException
  {
    // Public factory; the constructor is private, so every instance goes through Construct and its
    // error checks.
    return DoCreate(dir);
  }

  private static BehaviorMgr DoCreate(String dir) throws WfException
  {
    BehaviorMgr mgr = new BehaviorMgr();
    // A non-zero code from Construct becomes an exception carrying the code, so no caller receives
    // a half-built manager.
    int err = mgr.Construct(dir);
    if (0 != err)
    {
      throw new WfException("Failed to create behavior manager. Error: " + err);
    }
    return mgr;
  }
  
// handle a behavior notification received 
 @Override
  public void Notify(BaseNotif notification)
  {
    // Notifications rejected by AllowHandling are dropped before any state changes and before
    // TellObserver.
    if (!AllowHandling(notification)) // drop notifications that arrive out of order
    {
      return;
    }
    // Each case casts to the class matching the code, so a notification whose code does not match
    // its class fails with ClassCastException. Handler return codes are discarded here; only their
    // side effects matter to callers of Notify.
    switch (notification.Code())
    {
      case ESimpleEvent:
        Handle((SimpleEvent)notification);
        break;
        
    case ECnrEventInternetVerificationResult:
      Handle((CnrEventInternetVerificationResult)notification);
      break;

    case EWeFiStart:
      // The _CALLSBACK variants call providers to gather data before taking the lock, and some run
      // further provider calls after releasing it.
      Handle_CALLSBACK((WeFiStart)notification);
      break;
        
    case EWeFiShutdown:
      Handle_CALLSBACK((WeFiShutdown)notification);
      break;

    case EWeFiStartsConnecting:
      Handle((WeFiStartsConnecting)notification);
        break;
    
    case EApStart:
      Handle((ApStart)notification);
        break;
        
    case EWeFiConnectingResult:
      Handle((WeFiConnectingResult)notification);
        break;
        
    case ETrafficCell:
      Handle((TrafficCell)notification);
        break;
        
    case ETrafficWimax:
      Handle((TrafficWimax)notification);
        break;
        
    case ETrafficWiFi:
      Handle((TrafficWiFi)notification);
        break;
        
    case ETrafficApplications:
      Handle((TrafficApplications)notification);
        break;
        
    case ESyncTime:
      Handle((SyncTime)notification);
        break;

    case ECnrChange:
      Handle((CnrChange)notification);
      break;

    case ECnuChange:
      Handle((CnuChange)notification);
      break;
      
    case EConnectedDevices:
      Handle((ConnectedDevices)notification);
      break;
        
    case EBandwidth:
      Handle((Bandwidth)notification);
        break;
        
    case EWiFiNetworkConnected:
      Handle_CALLSBACK((WiFiNetworkConnected)notification);
        break;
        
    case EWiFiNetworkDisconnected:
      Handle_CALLSBACK((WiFiNetworkDisconnected)notification);
        break;
        
    case EWeFiVersionUpdate:
      Handle((WeFiVersionUpdate)notification);
        break;
        
    case EBehaviorReportDone:
      Handle((BehaviorReportDone)notification);
        break;
        
    case EConnectedPeers:
      Handle((ConnectedPeersNotif)notification);
        break;
        
    case EPremiumLoginFailure:
      Handle((WeFiPremiumLoginFailure)notification);
        break;
        
    case EPremiumLoginSuccess:
      Handle((WeFiPremiumLoginSuccess)notification);
        break;
        
    case ECellNetworkConnected:
      Handle_CALLSBACK((CellNetworkConnected)notification);
        break;

    case EWimaxNetworkConnected:
      Handle_CALLSBACK((WimaxNetworkConnected)notification);
        break;
        
    case ECellNetworkDisconnected:
      Handle_CALLSBACK((CellNetworkDisconnected)notification);
        break;
        
    case EWimaxNetworkDisconnected:
      Handle_CALLSBACK((WimaxNetworkDisconnected)notification);
        break;
        
    case ECellNetworkDecidedByWeFi:
      Handle_CALLSBACK((CellNetworkDecidedByWeFi)notification);
        break;

    case ECellTechChanged:
      Handle_CALLSBACK((CellTechChanged)notification);
        break;
        
    case ELatency:
      Handle((Latency)notification);
        break;
        
    case EFavoriteSpotPopup:
      Handle((FavoriteSpotPopup)notification);
        break;
        
    case EWeFiAttemptToTurnWiFiOff:
      Handle((WeFiAttemptToTurnWiFiOff)notification);
        break;
        
    case EWeFiAttemptToTurnWiFiOn:
      Handle((WeFiAttemptToTurnWiFiOn)notification);
        break;
        
    case ENotificationClicked:
      Handle((NotificationClicked)notification);
        break;
            
    case EProfileChange:
      Handle((ProfileChange)notification);
        break;
        
    case ETopologySucceeded:
      Handle_CALLSBACK((TopologySucceeded)notification);
        break;
        
    case ETrafficLimitExceeded:
      Handle((TrafficLimitExceeded)notification);
        break;
        
    case EUxtMeasurementDeleted:
      Handle((UxtMeasurementsDeleted)notification);
        break;
        
    case EOpnLoginSuccessful:
      Handle((OpnLoginSuccessful)notification);
        break;
        
    case EOpnConnectFailed:
      Handle((OpnConnectFailed)notification);
        break;
        
    case EUgmSelection:
        Handle((UgmSelection)notification);
        break;
        
    case EServerTalkStatus:
          Handle((ServerTalkStatus)notification);
          break;
          
    case ECellRssiChanged:
      Handle((CellRssiChanged)notification);
        break;
     
    case EWiFiRssiChanged:
      Handle((WifiRssiChanged)notification);
        break;
     
    case EWimaxRssiChanged:
      Handle((WimaxRssiChanged)notification);
        break;
        
    case ECustomCounterOperation:
      Handle((CustomCounterOperation)notification);
        break;
        
      // Codes without a handler are only logged and still reach TellObserver like any other.
      default:
        if (WfLog.mLevel >= 2)
        {
          WfLog.Warn(module, "Unhandled behavior notification: " + notification.Code());
        }
        break;
    }
    // Delivers the observer items queued while handling; Notify holds no lock here, so the
    // observer may call back into the manager.
    TellObserver();        
  }

  /**
   * Decides whether a notification may be handled. Once started, everything except a second start
   * notification passes without a log. Before start, SimpleEvent, SyncTime, version update and
   * report-done are handled with a warning, the start notification passes silently and the rest
   * are dropped with a warning. Example: a second start while started falls through with result
   * false and logs that it is ignored.
   */
  private boolean AllowHandling(BaseNotif notification)
  {
    boolean result = false;
    TCode code = notification.Code();
    synchronized(this)
    {
      if (mWeFiStarted)
      {
        if (code != TCode.EWeFiStart) // a second WeFiStart is out of order
        {
          return true; // anything else is allowed once WeFi engine is started
        }
      }
      else // WeFi Engine is NOT started
      {
        switch (code)
        {
          case ESimpleEvent:
          case ESyncTime:
          case EWeFiVersionUpdate:
          case EBehaviorReportDone:
            result = true; // allowed, but out of order
            break;
            
          case EWeFiStart: // the expected first notification
            return true;
            
          default:
            result = false; // only above allowed before WeFi started
            break;
        }
      }
    }
    // Reached only by out-of-order codes, both those handled anyway and those dropped; the normal
    // cases returned earlier without logging.
    if (WfLog.mLevel >= 2)
    {
      WfLog.Warn(module, "Behavior notif out of order: " +
                              "notif=" + code + ((result) ? ". Handling anyway." : ". Ignoring."));
    }
    return result;
  }

  @Override
  public boolean HasReport()
  {
    boolean result = false;
    synchronized(this)
    {      
      // Nothing is reportable before the engine starts, even when storage still holds items.
      if (!mWeFiStarted)
      {
        return result; // no report
      }
      // Only stored items count; pending items become reportable only after they are flushed into
      // storage.
      result = (mStorage.NumItems() > 0);
      // Storage is empty while mSendingReport is set: a successful report-done is synthesized,
      // which purges storage, flushes pending items into it and clears mSendingReport. result was
      // computed before that, so this call still returns false and a later call sees the flushed
      // items.
      if ((!result) && (mSendingReport))
      {
        if (WfLog.mLevel >= 1)
        {
          WfLog.Err(module, "No report to send, while sending report is on.");
        }
        // If there are no reports while we're sending report, treat it as BehaviorReportDone.
        VirtualBehaviorReportDone();
      }
    }
    // Delivers items that the synthesized report-done may have queued.
    TellObserver();
    return result;
  }
  
  // fill structure
  @Override
  public int BehaviorReport(ReqBehaviorV10 behaviorReport)
  {
    // clear the session and event lists before filling
    behaviorReport.setWifiSessions(null);
    behaviorReport.setCellSessions(null);
    behaviorReport.setWimaxSessions(null);
    behaviorReport.setNoConnSessions(null);
    behaviorReport.setEventList(null);

    int err;
    // HasReport enters the same monitor again, which Java allows. When it returns false, -1005 is
    // returned and the request keeps the null lists set above.
    synchronized(this)
    {      
      err = -1005;
      if (!HasReport())
      {
        if (WfLog.mLevel >= 2)
        {
          WfLog.Warn(module, "Behavior report requested when no report is available");
        }
        return err; // bail
      }
      // Storage fills the request, shifting times by LocalMinusServer; from success until
      // report-done every new item goes to mPendingItems instead of storage.
      err = mStorage.GetData(behaviorReport, mPersist.LocalMinusServer());
      if (err == 0)
      {
        mSendingReport = true;
        if (WfLog.mLevel >= 4)
        {
          WfLog.Debug(module, "Behavior report: " +
                                  "wifi=" + NumWiFi(behaviorReport) +
                                  ",cell=" + NumCell(behaviorReport) +
                                  ",wimax=" + NumWimax(behaviorReport) +
                                  ",no-conn=" + NumNoConn(behaviorReport) +
                                  ",events=" + NumEvents(behaviorReport));
        }
      }
      else // got error
      {
        // A failed fill ends the report phase at once with a synthesized successful report-done,
        // which also purges storage and flushes the pending queue.
        VirtualBehaviorReportDone();
      }
    }
    TellObserver();
    // 0 on success, the storage code on failure, or -1005 when nothing was reportable.
    return err;
  }

  // how many items in storage and pending
  @Override
  public int GetNumItems()
  {
    // Both counts are read under one lock, so they describe the same moment.
    synchronized(this)
    {
      int numStorage = mStorage.NumItems();
      int numPending = mPendingItems.NumItems();
      return numStorage + numPending;
    }    
  }
  
  @Override
  public void SetMaxItems(int maxItems) throws WfException
  {
    if (WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "SetMaxItems: " + maxItems);
    }
    synchronized(this)
    {
      // An equal value returns before the range check, so repeating the current value never
      // throws.
      if (mMaxItems == maxItems)
      {
        return;
      }
      // At least 2 so one slot remains for ordinary items besides the one reserved for the
      // limit-exceeded event.
      if (maxItems < 2)
      {
        throw new WfException("BehaviorMgr: Cannot set max items to " +
                                        maxItems + ". Must be 2 or more");
      }
      mMaxItems = maxItems;
      // Queued while locked; TellObserver below delivers it after the lock is released.
      PushObserverItem(mSendingReport);
    }
    TellObserver();    
  }
  
  @Override
  public int GetMaxItems()
  {
    return mMaxItems;
  }
  
  @Override
  public void SetMetaDataSuppliers(WfDeviceAndOsItf deviceAndOsSupplier, WfPackageSupplierItf packageSupplier)
      throws WfException
  {
    // Metadata providers go to WfBehaveMeta's static setters, from which the _CALLSBACK helpers
    // later read.
    WfBehaveMeta.SetDeviceAndOsProvider(deviceAndOsSupplier);
    WfBehaveMeta.SetPackageSupplier(packageSupplier);
    // UXT connector init
    mActiveUxt = WfUxt.Create_CALLSBACK(mStorageDir,this);
    mNoUxt = WfNoUxt.Create();
    mUxt = mNoUxt; // no UXT by default
  }
  
  @Override
  public void SetServerHostname(String server)
  {
    WfBehaveMeta.mServerHostname = server;
  }
  
  @Override
  public void SetAlmostFullPercent(int percent) throws WfException
  {
    if (WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "SetAlmostFullPercent: " + percent);
    }
    // Range checked before locking. 0 makes IsAlmostFull true even when empty; 100 makes it true
    // only when the item count reaches the maximum.
    if ((percent < 0) || (percent > 100))
    {
      throw new WfException("Bad almost-full percent:" + percent);
    }
    synchronized(this)
    {
      if (mAlmostFullPercent == percent)
      {
        return;
      }
      mAlmostFullPercent = percent;
      PushObserverItem(mSendingReport);
    }
    TellObserver();
  }
  
  @Override
  public int GetAlmostFullPercent()
  {
	return mAlmostFullPercent;
  }
  
  @Override
  public boolean IsAlmostFull()
  {
    // The getters lock separately, so the values may come from different moments. Integer division
    // truncates: with 300 max, 239 items give 79 percent (not full at 80) and 240 give 80.
    // mMaxItems is at least 2, so the division never divides by zero.
    int numItems = GetNumItems();
    int maxItems = GetMaxItems();
    int fillPercent = ((numItems * 100) / maxItems);
	final int limit = GetAlmostFullPercent();
    boolean almostFull = (fillPercent >= limit);
    if (almostFull)
    {
      if (WfLog.mLevel >= 4)
      {
        WfLog.Debug(module, "Behavior Mgr almost full: " +
          "limit=" + limit + "%, actual=" + fillPercent + "%");
      }
    }
    return almostFull;
  }
  
  @Override
  public void SetMaxSessionDurationMinutes(int maxDuration) throws WfException
  {
    if (WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "SetMaxSessionDurationMinutes: " + maxDuration);
    }
    if (maxDuration < 1)
    {
      throw new WfException("Max session duration less than 1: " + maxDuration);
    }
    synchronized(this)
    {
      // Minutes to milliseconds, e.g. 60 gives 3,600,000. Active measurements get the new limit at
      // once; the others receive it through SetMaxDurationMilli when their next session starts.
      mMaxSessionMilli = 60000 * maxDuration;
      if (InWifiMeasurement())
      {
        mWiFiMeasurement.SetMaxDurationMilli(mMaxSessionMilli);
      }
      if (InCellMeasurement())
      {
        mCellMeasurement.SetMaxDurationMilli(mMaxSessionMilli);
      }
      if (InWimaxMeasurement())
      {
        mWimaxMeasurement.SetMaxDurationMilli(mMaxSessionMilli);
      }
      
    }
  }
  
  @Override
  public int GetMaxSessionDurationMinutes()
  {
    // Truncates to whole minutes.
    return (int)(mMaxSessionMilli / 60000);
  }
  
  @Override
  public void SetShutdownComputesDuration(boolean shouldShutdownComputeDuration)
  {
    // Read by the shutdown handler to decide whether the open Wi-Fi measurement gets its duration
    // computed.
    mComputeDurationOnShutdown = shouldShutdownComputeDuration;
  }
  
  @Override
  public void SetCellDataSupplier(WfCellDataSupplierItf cellDataSupplier)
  {
    // Passed to WfBehaveMeta; GetCellData_CALLSBACK and the connection handlers read cell data
    // through it at session start and tech changes.
    WfBehaveMeta.SetCellDataSupplier(cellDataSupplier);
  }
  
  @Override
  public void SetWimaxDataSupplier(WfWimaxDataSupplierItf wimaxDataSupplier)
  {
    WfBehaveMeta.SetWimaxDataSupplier(wimaxDataSupplier);
  }
  
  @Override
  public void SetApProvider(BehaviorApProviderItf accessPointsProvider)
  {
    // Passed to WfBehaveMeta; the handlers read AP lists, grades and cost values through
    // WfBehaveMeta.GetAccessPointData_CALLSBACK.
    WfBehaveMeta.SetAccessPointProvider(accessPointsProvider);
  }

  @Override
  public void SetEngineStateProvider(BehaviorEngineStateProviderItf engineStateProvider)
  {
    WfBehaveMeta.SetEngineStateProvider(engineStateProvider);
  }
 
  @Override
  public void SetCacheDataProvider(BehaviorCacheDataProviderItf cacheDataProvider)
  {
	    WfBehaveMeta.SetCacheDataProvider(cacheDataProvider);
  }
  
  @Override
  public void SetLocationMgr(WfLocationMgrItf locationMgr)
  {
    WfBehaveMeta.SetLocationMgr(locationMgr);
  }

	/**
	 * Constructor for BehaviorMgr
	 */
	private BehaviorMgr()
	{
		// The constructor only sets defaults; Construct does the work that can fail and reports it
		// as a code.
		mMaxItems = DEFAULT_MAX_ITEMS;
		mComputeDurationOnShutdown = true;
		// Allocated once and later filled with Copy, so KeepWeFiOwnTrafficFromPrevConnection
		// always has an object to copy into.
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
			// A directory that cannot be normalized aborts construction before anything else is
			// created.
			mStorageDir = WeFiFileUtils.NormalizeDir(dir);
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 1)
				WfLog.Err("BehaviorMgr", "Failure to set directory: " + e.toString());
			return -1071;
		}

		// All measurement objects exist before any handler runs, so later code reads their fields
		// without null checks.
		mWiFiMeasurement    = WifiMeasurement.Create();
		mCellMeasurement    = CellMeasurement.Create();
		mWimaxMeasurement   = WimaxMeasurement.Create();
		mNoConnMeasurement  = NoConnMeasurement.Create();
		mEvent              = Event.Create();
		
		mPendingItems = PendingItems.Create();
		// Receives the directory as given, not the normalized mStorageDir.
		mIncompleteMeasurements = IncompleteMeasurements.Create(dir);
		mForObserver = CreateObserverList();

		mTrafficSampleList = WfSampleList.Create();
		
		final String storagePath = BuildFileName("behave_storage.bin");
		// A null storage makes DoCreate throw with this code; nothing created so far is registered
		// anywhere yet.
		mStorage = Storage.Create(storagePath);
		if(mStorage == null )
		{
			return -1003;
		}
		
		
		String behave_params_path = BuildFileName("behave_params.bin");
		
		// Loads or creates the persisted parameters; null aborts construction.
		mPersist = BehaveParams.Create(behave_params_path);
		if( mPersist == null )
		{
			return -1070;			
		}
		
		// Maps for failure counts of measurements that were not stored; see
		// KeepUnreportedFailureCounters and AddUnreportedFailureCounters.
		mUnreportedNumConnFailures 	= new HashMap<Bssid,Integer>();
		mUnreportedNumInetFailures	= new HashMap<Bssid,Integer>();

		TimeFactoryItf tf = TimeGlobals.GetFactory();
		
		// Registered last, after everything succeeded; from now on the polling thread may call
		// TimePollingThread_OnPolling.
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
		// Plain concatenation with no separator added; the path is exactly mStorageDir followed by
		// the name.
		return mStorageDir + relFileName;
	}

	/**
	 * Stores the pending items in one transaction and purges them.
	 */
	private void StorePendingItems()
	{
		// Called with the lock held. All pending items go in one transaction, so a failure on any
		// item rolls back every item added by DoStorePendingItems in it.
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
		// Pending items are purged whether the transaction committed, rolled back or could not
		// start.
		mPendingItems.PurgeData();
		
		// Ends the report phase; new items go straight to storage again.
		mSendingReport = false;
	}

	private int DoStorePendingItems()
	{
		// Adds in fixed order Wi-Fi, cell, WiMAX, no-conn, then events, and returns the first
		// non-zero storage code, leaving the rest unadded for the caller to roll back. Returns 0
		// when every item was added, including when all lists are empty.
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
		// Default for integers that TRecType.FromIntToEnum rejects; its WfException is swallowed
		// so callers always get a string.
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
		// TST_NOT_DECIDED_BY_WEFI maps to "external"; any value not listed gives "unknown value".
		switch (sessType)
		{
			case TST_AUTOMATIC:
				s = "automatic";
				break;
			case TST_MANUAL:
				s = "manual";
				break;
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
		// Default for integers TSessType.FromIntToEnum rejects; the exception is swallowed as for
		// record types.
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
		// Copied into each event by InitEvent and into each concluded measurement's wefiVersion
		// field.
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
		// The screen state is read before registering, so mScreenState is valid even before any
		// change callback arrives.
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
		// Set without the lock and without updating mWiFiCardStateChangeLocalTime, unlike the
		// card-state callback.
		mWiFiCardState = wifiCardState;
	}

	private long NoConnectionId()
	{
		// The no-conn measurement's id while one is active, else -1.
		return InNoConnMeasurement() ? mNoConnMeasurement.connectionId : -1L; 
	}

	/**
	 * @return Current connection ID or -1 if no connection.
	 */
	@Override public long GetConnectionId()
	{
		// Id of the first active measurement in the order Wi-Fi, cell, WiMAX; when none is active,
		// the no-conn id or -1. InitEvent stamps every event with this value.
		ConnMeasurement msr = GetCurrentConnectionMeasurement();
		return msr != null ? msr.connectionId : NoConnectionId();
	}

	private ConnMeasurement GetCurrentConnectionMeasurement()
	{
		return ConnMeasurementByConnType(GetCurrentConnectioType());
	}

	private TConnType GetCurrentConnectioType()
	{
		// CNT_LAN here stands for no active Wi-Fi, cell or WiMAX measurement;
		// ConnMeasurementByConnType maps it to null.
		return InWifiMeasurement() ? TConnType.CNT_WIFI : 
			   InCellMeasurement() ? TConnType.CNT_CELL :
			   InWimaxMeasurement() ? TConnType.CNT_WIMAX : 
			   TConnType.CNT_LAN;
	}

	@Override public WfUxtParamsItf GetUxtParamsObject()
	{
		// Returns the active UXT's params even while the no-op UXT is selected, so the enable flag
		// can always be read.
		return mActiveUxt.GetParams();
	}
	/**
	 * Call when config params changed.
	 */
	@Override public void OnUxtConfigParamsChange_CALLSBACK()
	{
		// The switch runs first, so the change notice reaches whichever UXT is selected under the
		// new params.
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
		// Time taken before locking so the virtual split below uses the moment the change was
		// seen.
		long localTime = LocalTime();
		
		TDisconnectReason param = TDisconnectReason.DSR_UNKNOWN;  // set to DSR_UNKNOWN = do not perform disconnection & re-connection 
		synchronized(this)
		{
			mScreenState = value;
			if( WfLog.mLevel >= 4 )
				WfLog.Debug("BehaviorMgr", "Screen state now = " + mScreenState); 
			if( value == TScreenState.SST_SCREEN_ON)  
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "ScreenOn notification");
				// The UXT is told on every screen-on, whether or not a cell measurement exists.
				mUxt.OnUeidAvailabilityChance();
				// A screen change during a cell measurement splits the cell session. mScreenState
				// was updated above, so the new virtual session records the new state.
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
		// The split runs outside the lock because it calls providers; each half takes the lock
		// inside its own handler.
		if( param != TDisconnectReason.DSR_UNKNOWN )
		{
			PerformCellVirtualDisconnectionAndConnection_CALLSBACK(localTime,param);
			
			// The lock is taken again because the split released it; only screen-off writes the
			// new cell session to its temp file here.
			synchronized(this)
			{
				// Regular update measurement file, when screen is turned off.
				if (value != TScreenState.SST_SCREEN_ON)
					StoreTempCell();
			}
		}
		// Delivers items queued by the split.
		TellObserver();
	}

	@Override public void SystemStateMgr_OnNewScreenLock(TScreenLock value)
	{		
	}
	
	@Override public void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long totalRx, long totalTx)
	{
		// Provider data is gathered before locking, as on the other _CALLSBACK paths.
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
				if (totalRx < 0 || totalTx < 0) // Such values should never be given, but to be sure:
				{
					if (WfLog.mLevel >= 2)
						WfLog.Warn("BehaviorMgr", "Got WiFiOn, but card traffic is negative. Assuming card traffic is zero.");
					totalRx = totalTx = 0;
				}
				// Initialize the incomplete measurement
				l2conn.SetTotal(localTime, new Traffic(totalRx, totalTx));
				// The totals just set become the baseline; marking them sent means only later
				// traffic counts toward the next Wi-Fi measurement.
				l2conn.MarkAllAsSent();				
                l2conn.SetTrafficMakesSense(true);
				l2conn.ClearThroughput();
				// The Wi-Fi-enabled event is stored at once and carries the current connection id
				// from GetConnectionId.
				InitEvent(localTime, TRecType.RTP_WIFI_ENABLED);
				StoreEvent(localTime);
			}
			else  // state == WCD_SWITCHED_OFF 
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "WiFiOff event");
				// Turning Wi-Fi off concludes any connected Wi-Fi measurement with
				// DSR_WIFI_DISABLED; the call does nothing when Wi-Fi is not connected.
				HandleEndOfWiFiConnection(localTime, 
						 	 TDisconnectReason.DSR_WIFI_DISABLED, TVirtualSession.VS_NON_VIRTUAL_SESSION,
						 	 provisionId,packageGroup,chargePercent);
				// Counters zeroed and marked meaningful; the next switch-on sets a fresh baseline.
				l2conn.Zero();
				l2conn.SetTrafficMakesSense(true);
				InitEvent(localTime, TRecType.RTP_WIFI_DISABLED);
				StoreEvent(localTime);
				// The no-conn measurement is started after the lock is released because it calls
				// providers.
				say_off = true;
			}
			// Recorded on both branches after the event; ConvertWiFiCardState and
			// ValidateWifiDataConsistency read these values.
			mWiFiCardState = state;
			mWiFiCardStateChangeLocalTime = localTime;
			mIncompleteMeasurements.StoreSelf();
		}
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
			// Here the time is read inside the lock, unlike the Wi-Fi card path, and negative
			// totals are not clamped.
			long localTime = LocalTime();
			LayerTwoConn l2conn = mIncompleteMeasurements.mCellSession;

			if ( state == TCellCardState.CCS_SWITCHED_ON )	
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "CellOn notification");
				// Switch-on sets the baseline and marks it sent, so only later cell traffic is
				// measured.
				l2conn.SetTotal(localTime, new Traffic(totalRx, totalTx));
				l2conn.MarkAllAsSent();
				l2conn.ClearThroughput();
			}
			else
			{
				if( WfLog.mLevel >= 4 )
					WfLog.Debug("BehaviorMgr", "CellOff notification");

				// Switch-off concludes the cell measurement as a real session; clearing
				// mCellConnected means a later first cell decision does not start a deliberate
				// cell session.
				ConcludeCellMeasurement(localTime, provisionId, packageGroup, chargePercent, TVirtualSession.VS_NON_VIRTUAL_SESSION);
				
				mCellConnected = false;
				
				l2conn.Zero();
			}
			// Both branches leave the counters marked as meaningful and persist the incomplete
			// state.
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
		// Each active measurement gets the new charging state and its temp copy is rewritten, so a
		// crash restore sees it.
		synchronized(this)
		{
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
		// Virtual-session checks run on a worker; the UXT is polled directly on the polling
		// thread.
		OnTimePolling();
		mUxt.OnTimePolling();
	}

	/**
	 * Called periodically by the polling thread. Launches an asynchronous
	 * operation that starts a virtual session when needed.
	 */
	private void OnTimePolling()
	{
		try 
		{
			// LaunchAsyncOperation runs StartLongOperation on another thread; any Throwable,
			// including a failure to start it, becomes a crash report instead of reaching the
			// polling thread.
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
		// Always returns 0; the checks report nothing back to the thread factory.
		StartVirtualSessionIfMaxDurationElapsed_CALLSBACK();
		return 0;
	}	
	
	/** 
	 * start virtual session (could be exit session+new session or start session). uses local time
	 */
	private void StartVirtualSessionIfMaxDurationElapsed_CALLSBACK()
	{
		// Runs on the worker without the lock: BeyondLatestTime is read unlocked and each split
		// takes the lock inside its handlers. The three checks are independent, so one pass can
		// split all three kinds. The reason is DSR_FULL_HOUR_ELAPSED whatever mMaxSessionMilli is.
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
			// The record type comes from the notification; the event carries no other parameters
			// beyond what InitEvent sets.
			InitEvent(notif, notif.RecType());
			return StoreEvent(notif);
		}
	}

	private int Handle(CnrEventInternetVerificationResult notif)
	{
		// Logs at level 4 or more, then applies the result.
		LogCnrEvent(notif);
		return HandleInternetVerificationResult(notif);
	}
	
	private int HandleInternetVerificationResult(final CnrEventInternetVerificationResult notif)
	{
		// Read before locking.
		boolean inet = notif.HasInternet();
		boolean captive = notif.IsCaptive();
		synchronized (this)
		{
			// The failure is handled before the state update, and runs even when no Wi-Fi
			// measurement is active; the state update then returns -1041.
			if( !inet )
				HandleInternetVerificationFailure(notif);
			return HandleInternetConnectionState(inet, captive);
		}
	}
	
	// State of internet availability maintained in mWiFiMeasurement and is not tracked in memory out of measurement period.
	//
	private int HandleInternetConnectionState(boolean inet, boolean captive)
	{
 
		// The state belongs to the Wi-Fi measurement, so without an active one nothing is
		// recorded.
		if( !InWifiMeasurement() )  // connectionId is not defined
			return -1041;


		TInetState enumState = TInetState.INS_UNKNOWN;
		// inet wins over captive: true gives available whatever captive is; false with captive
		// gives captive; both false give unavailable without captive.
		if( inet )
			enumState = TInetState.INS_INET_AVAILABLE;
		else if( captive )
			enumState = TInetState.INS_INET_UNAVAILABLE_CAPTIVE;
		else
			enumState = TInetState.INS_INET_UNAVAILABLE_NO_CAPTIVE;
		
		// Stored as the enum's integer narrowed to a byte.
		mWiFiMeasurement.inetState = (byte)enumState.FromEnumToInt();
		return 0;
	}
        
    /**
     * Called with the lock held. Marks the Wi-Fi measurement as having had an internet failure
     * and, for automatic sessions only, stores one RTP_FAIL_INTERNET event per measurement.
     */
    private int HandleInternetVerificationFailure(CnrEventBase notif) {
        int ret = 0;

    	boolean sessAuto = (mWiFiMeasurement.sessType == TSessType.TST_AUTOMATIC);

        mWiFiMeasurement.internetFailure = true;

        // only automatic sessions report the failure, and only once
        if (sessAuto &&
        	mWiFiMeasurement.internetFailureReported == false)
        {
            InitEvent(notif, TRecType.RTP_FAIL_INTERNET);
        	SetCnrEvent(notif);

            // The reported flag is set only when StoreEvent returns 0, so a failed store lets the
            // next failure try again. Returns the StoreEvent code, or 0 when no event was due.
            ret = StoreEvent(notif);
            if (ret == 0) {
                mWiFiMeasurement.internetFailureReported = true;
            }
        }
        return ret;
    }

	private void SetCnrEvent(CnrEventBase notif)
	{
        // InitEvent must run first. A null BSSID or SSID leaves that field as Reset left it; the
        // BSSID is written without separators.
        long cnr = notif.GetCnr();
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
        //pre: mEvent was set up by InitEvent
        mEvent.cnr = cnr;
        if(bssid != null){
    		mEvent.strParam1 = bssid.toStringNoSep();
        }
        if(ssid != null){
        	mEvent.ssid = ssid.toString();
        }
	}

    /**
     * Appends cnr, BSSID and SSID (or "null") to the caller's text and logs it at level 4.
     */
    private void LogCnrEventBase(StringBuilder sb, CnrEventBase notif)
    {
    	String bssidStr = "null";
        Bssid bssid = notif.GetBssid();
        if ( bssid != null )
        {
        	bssidStr = bssid.toString();
        }
        String ssidStr = "null"; 
        Ssid ssid = notif.GetSsid();
        if ( ssid != null )
        {
        	ssidStr = ssid.toString();
        }
        sb.append(",cnr=").append(notif.GetCnr()).append(",").append(bssidStr)
                .append(",").append(ssidStr);
        if (WfLog.mLevel >= 4) 
        {
			WfLog.Debug("BehaviorMgr", sb.toString());
        }
    }
    
    private void LogCnrEvent(CnrEventInternetVerificationResult notif)
    {
        if (WfLog.mLevel >= 4) 
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CnrEvent: verif rslt, inet=").append(notif.HasInternet()).append(", cptv=").append(notif.IsCaptive());
        	LogCnrEventBase(sb, notif);
        }
    }

	private int Handle_CALLSBACK(WeFiStart notif)
	{
        LogWeFiStart(notif);

        // Call-backs are made without holding the lock
        boolean doStartNoConnMeasurement;
        int result;
        // Gathered outside the lock; the same values serve the crash restore and nothing else
        // here.
        int provisionId = ProvisionId_CALLSBACK();
        int activePackageGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        int batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        synchronized(this)
        {
            // Set first: InMeasurement needs it, so the crash restore below can conclude restored
            // measurements only after this.
            mWeFiStarted = true;
            
            RestoreAfterCrash(notif, provisionId, activePackageGroup, batteryChargePercent);
            // Initialize should be done after the recovery from crash
            // because the recovery uses the measurement objects
            mWiFiMeasurement.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
            mCellMeasurement.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
            mWimaxMeasurement.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
            mNoConnMeasurement.Initialize();

            // Each helper reads the start notification to set up the session already connected at
            // start, giving it a new connection id.
            HandleWiFiInWeFiStart(notif);
            HandleCellInWeFiStart(notif);
            HandleWimaxInWeFiStart(notif);
            
            // No-conn starts only if none of Wi-Fi, cell or WiMAX was connected at start.
            doStartNoConnMeasurement = ShouldStartNoConn(notif);
            // InitEvent runs after the helpers, so the start event carries the new connection id.
            InitEvent(notif, TRecType.RTP_WEFI_START);
            // The duration is the downtime since the last shutdown, e.g. shutdown at 1,000,000 and
            // start at 1,060,000 give 60,000 ms; the stored time is zeroed so it is used once.
            // Without a recorded shutdown the duration stays as Reset left it.
            if (mPersist.getLastWeFiShutdownMs() > 0L)
            {
                mEvent.duration = notif.LocalTimeMsSince1970() - mPersist.getLastWeFiShutdownMs();
                mPersist.setLastWeFiShutdownMs(0L); 
            }
            
            result = StoreEvent(notif);
        } // synchronized block

        // Started after the lock is released because it calls providers.
        if (doStartNoConnMeasurement)
        {
            StartNoConnMeasurement_CALLSBACK(notif.LocalTimeMsSince1970());
        }
        
        return result;
	}

	private void LogWeFiStart(WeFiStart notif)
	{
        if (WfLog.mLevel >= 4) 
        {
            Bssid bssid = notif.WiFiConnectedBssid();
            String bssidStr = "null";
            if ( bssid != null )
            	bssidStr = bssid.toString();
            Ssid ssid = notif.WiFiConnectedSsid();
            String ssidStr = "null";
            if ( ssid != null )
            	ssidStr = ssid.toString();

        	if (WfLog.mLevel >= 4) 
        	{
				WfLog.Debug("BehaviorMgr", "WeFiStart notification: wifiState=" + notif.WiFiState() + ", init=" + notif.InitialMode() +
                           ", cnr=" + notif.WiFiConnectedCnr() +
                           ", bssid=" + bssidStr +
                           ", ssid=" + ssidStr +
                           ", cell=" + notif.CellAlreadyConnected());
        	}
        	
            // Traffic is logged only for the interfaces the notification reports as up.
            if (notif.WiFiState() != TWiFiState.EWiFiOff)
            {
            	if (WfLog.mLevel >= 4) 
            	{
					WfLog.Debug("BehaviorMgr", "  wifiTraffic: Rx = " + notif.WiFiTraffic().mRx +
                               ", Tx = " + notif.WiFiTraffic().mTx);
            	}
            }
            if (notif.CellAlreadyConnected())
            {
            	if (WfLog.mLevel >= 4) 
            	{
					WfLog.Debug("BehaviorMgr", "  cellTraffic: Rx = " + notif.CellTraffic().mRx +
                               ", Tx = " + notif.CellTraffic().mTx);
            	}
            }
        }
	}

	private void RestoreAfterCrash(WeFiStart notif, 
							int provisionId, 
							int activePackageGroup, 
							int batteryChargePercent)
    {
    	// Temp files and common data are cleared only when something from the previous run was
    	// found and concluded.
    	boolean restored = DoRestoreAfterCrash(notif, provisionId, activePackageGroup, batteryChargePercent);
        if(restored)
        {
            // the stored measurements were concluded, remove them from storage
            mIncompleteMeasurements.ClearTempWiFi();
            mIncompleteMeasurements.ClearTempCell();
            mIncompleteMeasurements.ClearTempWimax();
            mIncompleteMeasurements.ClearTempNoConn();
            mIncompleteMeasurements.ClearCommon();
        }
    }

	private boolean DoRestoreAfterCrash(WeFiStart notif, 
	                        		int provisionId, 
	                        		int activePackageGroup, 
	                        		int batteryChargePercent) {
        boolean ret = false;
        // Loads whatever the previous run left in temp files; null means that kind had no
        // measurement.
        WifiMeasurement wifiMeasurement = mIncompleteMeasurements.LoadWiFiFromPreviousRun();
        CellMeasurement cellMeasurement = mIncompleteMeasurements
                .LoadCellFromPreviousRun();
        WimaxMeasurement wimaxMeasurement = mIncompleteMeasurements
                .LoadWimaxFromPreviousRun();
        NoConnMeasurement noConnMeasurement = mIncompleteMeasurements
                .LoadNoConnFromPreviousRun();

        // Anything found counts as a restore; common data is loaded only in that case.
        if ((wifiMeasurement != null) || (cellMeasurement != null)
                || (noConnMeasurement != null) || (wimaxMeasurement != null)) {
            ret = true;

            long notifyTime = notif.LocalTimeMsSince1970();

            // Read the common data only if a measurement of the previous run was found.
            mIncompleteMeasurements.LoadCommonFromPreviousRun();
            
            // Stays true only while no connection measurement is concluded below; it decides
            // whether a restored no-conn measurement is concluded or discarded.
            boolean noConnInMeasurement = true;

            // WiFi concluding
            if (wifiMeasurement != null
                    && wifiMeasurement.IsConnected()) {
                // Only a restored Wi-Fi measurement that was connected counts; a disconnected one
                // is neither concluded nor blocks the no-conn conclusion.
                noConnInMeasurement = false;
                Bssid notifyBssid = notif.WiFiConnectedBssid();
                Bssid measurementBssid = wifiMeasurement.GetBssid();
                // the traffic update and the conclusion work on mWiFiMeasurement
                mWiFiMeasurement = wifiMeasurement;
                // update the traffic only if still connected to the same BSSID
                if (notif.IsWiFiConnected() &&
                		notifyBssid != null && measurementBssid != null && 
                		notifyBssid.equals(measurementBssid))
               	{
                    // Current totals are applied only when the device is still connected to the
                    // same BSSID; otherwise no new traffic is applied to the restored measurement.
                    Traffic trafficOfWiFi = notif.WiFiTraffic();
                    HandleTrafficWiFi(notifyTime, trafficOfWiFi.mRx, trafficOfWiFi.mTx);
                }
                // Marks the record as concluded after a crash; with computeDuration true, the
                // duration runs up to the start notification's time.
                wifiMeasurement.crashState = TCrashState.CRS_CRASH;
                ConcludeWiFiMeasurement(notifyTime, true, provisionId,
                        activePackageGroup, batteryChargePercent);
            }

            // cell only
            if (cellMeasurement != null) {
                noConnInMeasurement = false;
                // Swapped in because HandleTrafficCell and ConcludeCellMeasurement work on the
                // field. Unlike Wi-Fi, traffic is applied whenever a cell connection exists at
                // start, with no identity check.
                mCellMeasurement = cellMeasurement;
                cellMeasurement.crashState = TCrashState.CRS_CRASH;

                if (notif.CellAlreadyConnected()) 
                {
                    Traffic trafficOfCell = notif.CellTraffic();
                    HandleTrafficCell(notifyTime, trafficOfCell.mRx, trafficOfCell.mTx);
                }

                ConcludeCellMeasurement(notifyTime, provisionId,
                        activePackageGroup, batteryChargePercent,
                        TVirtualSession.VS_NON_VIRTUAL_SESSION);
            }
            // wimax only
            if (wimaxMeasurement != null) {
                noConnInMeasurement = false;
                // Same pattern as cell: swap in, mark as crash, apply start traffic if WiMAX is
                // connected, then conclude.
                mWimaxMeasurement = wimaxMeasurement;
                wimaxMeasurement.crashState = TCrashState.CRS_CRASH;

                if (notif.WimaxAlreadyConnected()) 
                {
                    Traffic trafficOfWimax = notif.WimaxTraffic();
                    HandleTrafficWimax(notifyTime, trafficOfWimax.mRx, trafficOfWimax.mTx);
                }

                ConcludeWimaxMeasurement(notifyTime, provisionId,
                        activePackageGroup, batteryChargePercent,
                        TVirtualSession.VS_NON_VIRTUAL_SESSION);
            }

            if (noConnMeasurement != null) {
                final String reason = "restore after crash";
                // A restored no-conn measurement is concluded only when no connection measurement
                // was; otherwise it is discarded through a restart.
                if (noConnInMeasurement) {
                    mNoConnMeasurement = noConnMeasurement;
                    noConnMeasurement.crashState = TCrashState.CRS_CRASH;
                    ConcludeNoConnMeasurement(notifyTime, provisionId,
                            activePackageGroup, batteryChargePercent, reason);
                } 
                else {
                    // A connection measurement was found as well, so the
                    // no-conn measurement is restarted instead of concluded
                    if (WfLog.mLevel >= 2) 
                    {
						WfLog.Warn("BehaviorMgr", "Restore after crash: both conn and no-conn measurements found");
                    }
                    RestartNoConnMeasurement(reason);
                }
            }
        }

        return ret;
    }

    // Remembers the Wi-Fi connection that exists when WeFi starts
    private void HandleWiFiInWeFiStart(WeFiStart weFiStartEvent) {
        // Off: counters zeroed. On, connected or not: the start totals become the baseline and
        // throughput measurement starts.
        TWiFiState wifiState = weFiStartEvent.WiFiState();
        LayerTwoConn session = mIncompleteMeasurements.mWiFiSession;

        if (wifiState == TWiFiState.EWiFiOff) {
            session.Zero();
        } 
        else {
            session.InitTrafficAndStartMeasuringThroughput(weFiStartEvent
                    .LocalTimeMsSince1970(), weFiStartEvent.WiFiTraffic());
        }

        // Externally made connections count as connected too.
        boolean connected = (wifiState == TWiFiState.EWiFiConnected || wifiState == TWiFiState.EWiFiConnectedExternally);
        
        // Idle unless an engine-made connection is found below.
        mIncompleteMeasurements.mWeFiState = TWeFiState.EIdle;
        
        if (connected) {
            // no connection time is known here
            mWiFiMeasurement.SetConnected(-1L,
                    weFiStartEvent.WiFiConnectedCnr(),
                    weFiStartEvent.WiFiConnectedBssid(),
                    weFiStartEvent.WiFiConnectedSsid());
            mWiFiMeasurement.SetSessionTypeByConnMode(weFiStartEvent.InitialMode());
            // The connection found at start gets a fresh connection id as a real session.
            mWiFiMeasurement.SetConnectionId(mPersist.PromoteConnectionId(),
                    TVirtualSession.VS_NON_VIRTUAL_SESSION);
            mWiFiMeasurement.profileStatus = (byte)weFiStartEvent.GetProfileStatus().FromEnumToInt();
        
            // Only an engine-made connection moves to ELookingForConnection, so a following
            // connecting-result notification passes its state check.
            if (wifiState == TWiFiState.EWiFiConnected) {
                mIncompleteMeasurements.mWeFiState = TWeFiState.ELookingForConnection;
            }

            // Sets active or standby from the screen and writes the Wi-Fi temp file.
            SetActiveMode();

            UxtWifiInWefiStart(weFiStartEvent);
        }

        mIncompleteMeasurements.StoreSelf();
    }

	// Reports the Wi-Fi connection found at start to the UXT
	private void UxtWifiInWefiStart(WeFiStart weFiStartEvent)
	{
        Traffic wifiTraffic = weFiStartEvent.WiFiTraffic();
        long notifyTime = weFiStartEvent.LocalTimeMsSince1970();
        Bssid bssid = weFiStartEvent.WiFiConnectedBssid();
        long cnr = weFiStartEvent.WiFiConnectedCnr();
        Ssid ssid = weFiStartEvent.WiFiConnectedSsid();
        TProfileStatus pf = weFiStartEvent.GetProfileStatus();
        // Builds an access point from the start data with unknown encryption and a fixed RSSI
        // value.
        AccessPointItf accessPoint = NaiveAccessPoint.Create(bssid, cnr, ssid, TEncMode.ENC_UNKNOWN, -70, pf);
        mUxt.OnWifiConnected(accessPoint, wifiTraffic.mRx, wifiTraffic.mTx,notifyTime);
	}
	
    private void HandleCellInWeFiStart(WeFiStart weFiStartEvent) {

        // mCellConnected mirrors the start notification; only a connected cell gets a baseline,
        // session type and connection id.
        mCellConnected = weFiStartEvent.CellAlreadyConnected();
        LayerTwoConn session = mIncompleteMeasurements.mCellSession;

        if (mCellConnected) {
            session.InitTrafficAndStartMeasuringThroughput(weFiStartEvent
                    .LocalTimeMsSince1970(), weFiStartEvent.CellTraffic());
            mCellMeasurement.SetSessionTypeByConnMode(weFiStartEvent
                    .InitialMode());
            mCellMeasurement.SetConnectionId(mPersist
                    .PromoteConnectionId(),
                    TVirtualSession.VS_NON_VIRTUAL_SESSION);
        } else {
            session.Zero();
        }

        mIncompleteMeasurements.StoreSelf();
    }

    private void HandleWimaxInWeFiStart(WeFiStart weFiStartEvent) {
        mWimaxConnected = weFiStartEvent.WimaxAlreadyConnected();
        LayerTwoConn session = mIncompleteMeasurements.mWimaxSession;

        if (mWimaxConnected) {
            session.InitTrafficAndStartMeasuringThroughput(weFiStartEvent
                    .LocalTimeMsSince1970(), weFiStartEvent.WimaxTraffic());
            mWimaxMeasurement.SetSessionTypeByConnMode(weFiStartEvent
                    .InitialMode());
            mWimaxMeasurement.SetConnectionId(mPersist
                    .PromoteConnectionId(),
                    TVirtualSession.VS_NON_VIRTUAL_SESSION);
        } else {
            session.Zero();
        }

        mIncompleteMeasurements.StoreSelf();
    }

    /**
     * Must agree with the connected tests used by the three start helpers above.
     */
    private boolean ShouldStartNoConn(WeFiStart notif) {
        TWiFiState wifiState = notif.WiFiState();
        boolean wifiConnected = ((wifiState == TWiFiState.EWiFiConnected) || (wifiState == TWiFiState.EWiFiConnectedExternally));
        boolean cellConnected = notif.CellAlreadyConnected();
        boolean wimaxConnected = notif.WimaxAlreadyConnected();

        return !wifiConnected && !cellConnected && !wimaxConnected;
    }

	private int Handle_CALLSBACK(WeFiShutdown notif)
	{
        if (WfLog.mLevel >= 4) 
        {
			WfLog.Debug("BehaviorMgr", "WeFiShutdown notification");
        }
        
        int provisionId = ProvisionId_CALLSBACK();
        int activePackageGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        int batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        
        synchronized (this) {
            // The shutdown time is persisted so the next start event can report the downtime.
            mPersist.setLastWeFiShutdownMs(notif.LocalTimeMsSince1970());

            // Conclude all active measurements
            boolean computeDuration = (mComputeDurationOnShutdown);
            // The Wi-Fi duration is computed only when mComputeDurationOnShutdown is set;
            // otherwise the measurement keeps its current duration field.
            HandleEndOfWiFiConnection(notif, computeDuration, TDisconnectReason.DSR_UNKNOWN, 
            		TVirtualSession.VS_NON_VIRTUAL_SESSION, 
            		provisionId, activePackageGroup, batteryChargePercent);

            // The other measurements are concluded only if active; each conclusion restarts its
            // measurement.
            if (InCellMeasurement())
                ConcludeCellMeasurement(notif.LocalTimeMsSince1970(), provisionId,
                        activePackageGroup, batteryChargePercent,
                        TVirtualSession.VS_NON_VIRTUAL_SESSION);

            if (InWimaxMeasurement())
                ConcludeWimaxMeasurement(notif.LocalTimeMsSince1970(), provisionId,
                        activePackageGroup, batteryChargePercent,
                        TVirtualSession.VS_NON_VIRTUAL_SESSION);

            if (InNoConnMeasurement())
                ConcludeNoConnMeasurement(notif.LocalTimeMsSince1970(), provisionId,
                        activePackageGroup, batteryChargePercent, "Shutdown");
            
        	// The event is built after the conclusions, so its connection id reflects the
        	// restarted measurements.
        	InitEvent(notif, TRecType.RTP_WEFI_SHUTDOWN);

            // Cleared before StoreEvent, which does not check it; afterwards AllowHandling accepts
            // only the four codes allowed before start.
            mWeFiStarted = false;
            
            // Temp files are removed because everything was concluded, so the next start finds
            // nothing to restore.
            mIncompleteMeasurements.ClearTempWiFi();
            mIncompleteMeasurements.ClearTempCell();
            mIncompleteMeasurements.ClearTempWimax();
            mIncompleteMeasurements.ClearTempNoConn();
            mIncompleteMeasurements.ClearCommon();
            
            return StoreEvent(notif);
        } // synchronized block
	}

	private int Handle(WeFiStartsConnecting notif)
	{
        if (WfLog.mLevel >= 4) 
        {
			WfLog.Debug("BehaviorMgr", "WeFiStartsConnecting notification, wefiState=" + mIncompleteMeasurements.mWeFiState 
                    + ", time=" + notif.LocalTimeMsSince1970());
        }
        
        synchronized (this) {
            int ret = 0;

            // Already on Wi-Fi with internet: the attempt is rejected and the recorded connecting
            // start time is kept.
            if (mIncompleteMeasurements.mWeFiState == TWeFiState.EInternetFoundOnWiFi) {
            	if (WfLog.mLevel >= 4) 
            	{
            		WfLog.Debug("BehaviorMgr", "Got WeFiStartsConnecting when already connected to Wi-Fi with Internet. Ignoring.");
            	}
                // rejected: already connected to Wi-Fi with Internet
                ret = -1066;
                
            } else {
                // Any other state restarts the connecting clock at the notification's time and
                // moves to ELookingForConnection.
                ResetConnectingParams();

                mIncompleteMeasurements.mWeFiConnnectingStart = notif.LocalTimeMsSince1970();
                mIncompleteMeasurements.mWeFiState = TWeFiState.ELookingForConnection;
                // After a cell decision the flag is set, so a repeated cell decision discards the
                // Wi-Fi measurement in the cell-decision handler.
                if (mIncompleteMeasurements.mCellDecisionCounter >= 1)
                    mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = true;
            }
            return ret;
        }
	}

	private int Handle(ApStart notif)
	{
        LogApStart(notif);
        
        synchronized (this)
        {
	        int ret = 0;
	        // Accepted only while looking for a connection; the AP start time later feeds apConnTm
	        // in SetWifiMeasurementData.
	        if (mIncompleteMeasurements.mWeFiState != TWeFiState.ELookingForConnection)
	        {
	            if (WfLog.mLevel >= 2) 
	            {
	            	WfLog.Warn("BehaviorMgr", "ApStart in an unappropriate state: " + mIncompleteMeasurements.mWeFiState
                                   + " Ignoring.");
	            }
	            // rejected: not looking for a connection
	            ret = -1067;
	            
	        } else {

	            mWiFiMeasurement.profileStatus =(byte) notif.ProfileStatus().FromEnumToInt();

	            mIncompleteMeasurements.mApStart = notif.LocalTimeMsSince1970();
	        }
	    
	        return ret;
        } // synchronized block
	}

    private void LogApStart(ApStart notif)
    {
        if (WfLog.mLevel >= 4) 
        {
	    	if (WfLog.mLevel >= 4) 
	    	{
	    		WfLog.Debug("BehaviorMgr", "ApStart notification: wefiState=" + mIncompleteMeasurements.mWeFiState +
                           ",profileStatus=" + notif.ProfileStatus());
	    	}
        }
    }

    private int Handle(WeFiConnectingResult weFiMsr)
	{
        int ret = 0;
        
        LogWeFiConnectingResult(weFiMsr);

        TConnectingResult res = weFiMsr.Result();
        // Results for cell internet are logged and otherwise ignored; the rest are checked under
        // the lock.
        if (res != TConnectingResult.EInternetFoundOnCell)
        {
            synchronized(this)
            {
                // Virtual-session results bypass the state check; real ones need
                // ELookingForConnection, else -1050.
                if (weFiMsr.IsVirtualSession() == false &&
                    mIncompleteMeasurements.mWeFiState != TWeFiState.ELookingForConnection)
                {
                    if (WfLog.mLevel >= 2 ) 
                    {
						WfLog.Warn("BehaviorMgr", "WeFiConnectingResult when state was " + mIncompleteMeasurements.mWeFiState + ". Ignoring");
                    }
                    // rejected: not looking for a connection
                    ret = -1050;
                }
                else
                {
                    if (res == TConnectingResult.EInternetFoundOnWiFi)
                    {
                        // Success on Wi-Fi clears the internet-failure flag that a failed
                        // verification may have set.
                        mWiFiMeasurement.internetFailure = false;

                        // report a mismatch between the result and the Internet state
                        if (mWiFiMeasurement.inetState != (byte)TInetState.INS_INET_AVAILABLE.FromEnumToInt())
                        {
                            Throwable noException = null;
                            String sinet;
                            sinet = "not inet avail";

                            try
                            {
                                // Falls back to the fixed text when the stored byte is not a valid
                                // TInetState.
                                sinet = WfEnumToString.InetStateStr(TInetState.FromIntToEnum(mWiFiMeasurement.inetState));
                            }
                            catch (WfException e)
                            {
                                sinet = "not inet avail"; 
                            }

                            WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
                                    "Unexpected inetState during Wi-Fi conn result", noException,
                                    "Got conn result EInternetFoundOnWiFi but inetState is " + sinet);
                        }
                    }

                    if (res == TConnectingResult.EInternetFoundOnWiFi)
                    {
                        // This state blocks later connecting attempts and stops a Wi-Fi connect
                        // from ending the no-conn measurement, until a real disconnect sets EIdle.
                        mIncompleteMeasurements.mWeFiState = TWeFiState.EInternetFoundOnWiFi;
                    }
                }
            } // synchronized block
        }
		return ret;
	}
	
	/**
	 * Called with the lock held from the Wi-Fi connected path; fills the Wi-Fi measurement for a
	 * new real or virtual session and writes its temp file.
	 */
	private void SetWifiMeasurementData(long timeLcl, TVirtualSession virtualSession, 
			AccessPointItf selectedNetwork,
			short rssiAtSessionStart, TConnFilter supplicantFilter, ArrayList<CnrScan> filteredScan,
			byte 				candidatesWiFi, 
            CellData 			cellData, 
            WimaxData			wimaxData, 
            TConnMode connectionMode,
            byte batteryChargeLevel, 
            TBatteryChargingState batteryChargeState,
            double			capex, double			opex, int		opnNetworkId) {
		MsrBase msr = mWiFiMeasurement;
		// Assign a connection id if none was assigned yet
		if (mWiFiMeasurement.connectionId == -1L)
			mWiFiMeasurement.SetConnectionId(mPersist.PromoteConnectionId(), virtualSession);
		// Real sessions take the grade and the start RSSI; virtual sessions skip them and record
		// -1 as the starting battery level.
		if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION) {
			mWiFiMeasurement.connectedGrade =rssiAtSessionStart;
			mWiFiMeasurement.SetStartRssi(selectedNetwork.GetRssi_dBm());
		}
		else
			batteryChargeLevel = -1;
		SetCommonParamsOnSessionStart(timeLcl, msr, supplicantFilter, filteredScan, batteryChargeLevel, batteryChargeState, wimaxData);
		// Max session length
		mWiFiMeasurement.SetMaxDurationMilli( mMaxSessionMilli);
		
		mWiFiMeasurement.SetOpnParams(capex, opex, opnNetworkId);
		
    	mWiFiMeasurement.cellData = cellData;
		mWiFiMeasurement.candidatesWiFi = candidatesWiFi;
		SetActiveMode();
		// Intervals need both start times and automatic mode. Example: connecting started at
		// 10,000, AP start at 12,500, connected at 15,000 give totalConnTm 5,000 and apConnTm
		// 2,500. Otherwise totalConnTm is -1 and apConnTm is left untouched.
		boolean hasConnStart = (mIncompleteMeasurements.mWeFiConnnectingStart != 0);
		boolean hasApStart = (mIncompleteMeasurements.mApStart != 0);
		boolean isAutomatic = (connectionMode == TConnMode.WCM_AUTOMATIC);
		
		if (hasConnStart && hasApStart && isAutomatic)
		{
			
			mWiFiMeasurement.totalConnTm = timeLcl - mIncompleteMeasurements.mWeFiConnnectingStart;
    		mWiFiMeasurement.apConnTm = timeLcl - mIncompleteMeasurements.mApStart;
    		if(WfLog.mLevel >= 4)
    			WfLog.Debug("BehaviorMgr", "Intervals computed");
		}
		else {
			mWiFiMeasurement.totalConnTm = -1;
			if(WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", "Not computing intervals (connStart="+hasConnStart + ",apStart=" + hasApStart
								+ ",auto=" + isAutomatic);
		}				
		// Connection time, cnr, BSSID and SSID come from the chosen access point.
		mWiFiMeasurement.SetConnected(timeLcl,
				selectedNetwork.GetCnr(), selectedNetwork.GetBssid(), selectedNetwork.GetSsid());
		StoreTempWiFi();

	}

	private static String BssidString(Bssid bssid)
	{
		if (bssid == null)
			return "null";
		return bssid.toString();
	}

	private void LogWeFiConnectingResult(WeFiConnectingResult notif)
	{
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", "WeFiConnectingResult notification: "
					+ "result = " + notif.Result()
					+ ", cnr=" + notif.GetCnr()
					+ ", bssid=" + BssidString(notif.GetBssid()) 
					+ ", rssi=" + notif.GetRssi_dBm()
					+ ", wefiState=" + mIncompleteMeasurements.mWeFiState
					+ ", virtual session=" + notif.VirtualSession()
					);
		}
	}	

	
	private int Handle(TrafficCell notif) {
		LogTrafficCell(notif);
    	synchronized (this) {
        	long		time	= notif.LocalTimeMsSince1970();
        	long		rx		= notif.ReceivedBytes();
        	long		tx		= notif.SentBytes();
        	
        	// The UXT is told inside the lock here, whereas Wi-Fi traffic reaches it before
        	// locking.
        	mUxt.OnCellTraffic(rx, tx, time);
        	
        	return HandleTrafficCell(time, rx, tx);
		}
    }

	private int Handle(TrafficWimax notif) {
		LogTrafficWimax(notif);
    	synchronized (this) {
        	long		time	= notif.LocalTimeMsSince1970();
        	long		rx		= notif.ReceivedBytes();
        	long		tx		= notif.SentBytes();
        	
        	return HandleTrafficWimax(time, rx, tx);
		}
    }

	/**
	 * Core traffic accounting on cumulative totals. A negative value or traffic for an inactive
	 * connection returns 1 and changes nothing; a value below the stored total resets the baseline
	 * and returns 0; otherwise totals and throughput are updated and 0 returned.
	 */
	private int HandleTrafficCurrentConnection(TConnType mConnType, boolean weFiTraffic,
			long localTimeMsSince1970, long rx, long tx,
			LayerTwoConn session, boolean trafficBelongsToCurrentConnection) {
        if(WfLog.mLevel >= 5){
			WfLog.Noise("BehaviorMgr", TrafficType(mConnType, weFiTraffic) + " traffic: "
					+ "time=" + localTimeMsSince1970
					+ ", rx=" + rx
					+ ", tx=" + tx);
        }
        if( rx < 0 || tx < 0 )
        {
            if(WfLog.mLevel >= 2){
    			WfLog.Warn("BehaviorMgr", TrafficType(mConnType, weFiTraffic) + " traffic: " 
    					+ "Either Rx or Tx has a negative value. Ignoring notification");
            }
			return 1;
        }
        if( ! trafficBelongsToCurrentConnection )
        {
            if(WfLog.mLevel >= 5){
    			WfLog.Noise("BehaviorMgr", TrafficType(mConnType, weFiTraffic) + " traffic: "
    					+ "Traffic notification ignored because current connection is not "); 
            }
			return 1;
        }
        

		Traffic prevTotal = session.GetTotal();

		// Example: stored rx 5,000 and new rx 3,000 means the counter restarted, so traffic since
		// the last report is discarded.
		if( rx < prevTotal.mRx || tx < prevTotal.mTx )
		{
            if(WfLog.mLevel >= 2){
        		WfLog.Warn("BehaviorMgr", "rx=" + rx + ", tx=" + tx + ", prev rx = " + prevTotal.mRx + ", prev tx = " + prevTotal.mTx);
            }
			HandleTrafficDecrease(mConnType, weFiTraffic, localTimeMsSince1970, rx, tx, session);
			return 0;
		}

 		// Updates the running total and the throughput statistics from the delta since the
 		// previous report.
 		session.SetTotalAndThroughput(localTimeMsSince1970, rx, tx);
 		
		// WeFi's own traffic is not added to the traffic samples
		if(!weFiTraffic)
		{
			mTrafficSampleList.HandleTraffic(mConnType, localTimeMsSince1970, rx, tx);
		}
        if(WfLog.mLevel >= 5){
			WfLog.Noise("BehaviorMgr", LogTraffic(TrafficType(mConnType, weFiTraffic) + " measurement: " + " traffic not yet sent: ", session.NotSentYet()));
        }
        // The consistency check against own traffic runs only at log level 4 or higher.
        if(WfLog.mLevel >= 4)
        {
	        CheckIfWefiTrafficExceedsCurrentConnectionTraffic(mConnType, session, localTimeMsSince1970);
        }
		return 0;
	}
	
	private void CheckIfWefiTrafficExceedsCurrentConnectionTraffic(TConnType mConnType, LayerTwoConn session, long localTimeMsSince1970)
	{
		// Only Wi-Fi, cell and WiMAX have a start time; the own-traffic path passes CNT_LAN,
		// leaves it 0 and returns below.
		LayerTwoConn wefiSession = mIncompleteMeasurements.mWeFiOwnTraffic;
		long sessionStartTime = 0;
		if (mConnType == TConnType.CNT_WIFI)
		{
			sessionStartTime = mWiFiMeasurement.crTmLcl;
		}
		else if (mConnType == TConnType.CNT_CELL)
		{
			sessionStartTime = mCellMeasurement.crTmLcl;
		}
		else if (mConnType == TConnType.CNT_WIMAX)
		{
			sessionStartTime = mWimaxMeasurement.crTmLcl;
		}
		
		// No session start known yet, so the session length cannot be measured.
		if (sessionStartTime <= 0)
		{
			return;
		}
		
		final long FIVE_MINTUES = 5*60*1000;
		long sessionDuration = localTimeMsSince1970 - sessionStartTime;
		// After 300,000 ms of session, if the engine's own unsent traffic exceeds the connection's
		// in either direction, a developer report is made once; e.g. connection rx 10,000 against
		// own rx 12,000 triggers it.
		if (sessionDuration > FIVE_MINTUES && 
				!mWefiTrafficExceedingConnectionTrafficAlreadyReported)
		{
			Traffic connTraffic = session.NotSentYet();
			Traffic wefiTraffic = wefiSession.NotSentYet();
			if (connTraffic.mRx < wefiTraffic.mRx || connTraffic.mTx < wefiTraffic.mTx)
			{
				StringBuilder details = new StringBuilder();
				details.append("<< ");
				// Add Rx info
				if (connTraffic.mRx < wefiTraffic.mRx)
					details.append(TConnTypeStr(mConnType)).append(" rx = ").append(connTraffic.mRx)
							.append(", WeFi rx = ").append(wefiTraffic.mRx);
				details.append(" >><< ");
				if (connTraffic.mTx < wefiTraffic.mTx)
					details.append(TConnTypeStr(mConnType)).append(" tx = ").append(connTraffic.mTx)
							.append(", WeFi tx = ").append(wefiTraffic.mTx);
				details.append(" >>");
				mWefiTrafficExceedingConnectionTrafficAlreadyReported = true;
				WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER, "WeFi Traffic exceeds channel traffic", null, details.toString());
			}
		}
	}

	private int HandleTrafficCell(long localTimeMsSince1970,
			long rx, long tx) {

		// Cell traffic counts only during a cell measurement.
		return HandleTrafficCurrentConnection(TConnType.CNT_CELL, false, localTimeMsSince1970, rx, tx,
				mIncompleteMeasurements.mCellSession, InCellMeasurement());
	}

	private int HandleTrafficWimax(long localTimeMsSince1970,
			long rx, long tx) {

		return HandleTrafficCurrentConnection(TConnType.CNT_WIMAX, false, localTimeMsSince1970, rx, tx,
				mIncompleteMeasurements.mWimaxSession, InWimaxMeasurement());
	}

	/**
	 * The first own-traffic report after a zero rx total initializes the baseline to it, so that
	 * report adds no traffic; it is then processed as always-current LAN traffic.
	 */
	private int HandleWeFiOwnTraffic(long localTimeMsSince1970, long rx, long tx) {
		{
            // This code initializes own traffic of WeFi to match the current available notification values.
			LayerTwoConn wefiOwnTraffic = mIncompleteMeasurements.mWeFiOwnTraffic;
			Traffic wefiOwnTrafficTotal = wefiOwnTraffic.GetTotal();
			if (wefiOwnTrafficTotal.mRx == 0)
			{
				if(WfLog.mLevel >= 4)
					WfLog.Debug("BehaviorMgr", "WeFi own traffic zero: init to current value, rx=" + rx + ", tx=" + tx);
				InitWefiOwnTraffic(localTimeMsSince1970, new Traffic(rx, tx));
			}
		}
		return HandleTrafficCurrentConnection(TConnType.CNT_LAN, true, localTimeMsSince1970, rx, tx,
				mIncompleteMeasurements.mWeFiOwnTraffic, true);
	}

	private void LogWefiTraffic(ApplicationTraffic wefiTraffic)
	{
		if(wefiTraffic != null)
		{
        	Traffic traffic = new Traffic(wefiTraffic.Rx(), wefiTraffic.Tx());
            if(WfLog.mLevel >= 5){
            	WfLog.Noise("BehaviorMgr",LogTraffic("WeFi Traffic:", traffic));
            }
		}
	}

	private void LogTrafficCell(TrafficCell notif) {
    	Traffic traffic = new Traffic(notif.ReceivedBytes(), notif.SentBytes());
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", LogTraffic("TrafficCell notification:", traffic)
					);
		}
	}

	private void LogTrafficWimax(TrafficWimax notif) {
    	Traffic traffic = new Traffic(notif.ReceivedBytes(), notif.SentBytes());
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", LogTraffic("TrafficWimax notification:", traffic)
					);
		}
	}
	
	private void HandleTrafficDecrease(TConnType mConnType, boolean weFiTraffic,
			long time, long rx, long tx, LayerTwoConn session) {
		if(WfLog.mLevel >= 2){
			WfLog.Warn("BehaviorMgr", TrafficType(mConnType, weFiTraffic) + " traffic: "
					+ "New traffic report has lower values than previous one."
					+ " Ignoring traffic on current measurement.");
		}
		// Whether the counters were meaningful before decides if the incomplete state is
		// persisted; only the first decrease in a row writes.
		boolean trafficMadeSenseBefore = session.TrafficMakesSense();
		
		// The new values become the baseline and everything is marked sent; with TrafficMakesSense
		// false, conclusion leaves the measurement's rx and tx untouched.
		session.SetTotal(time, rx, tx);
		session.MarkAllAsSent();
 		session.SetTrafficMakesSense(false);
 		if(trafficMadeSenseBefore)
 		{
 			mIncompleteMeasurements.StoreSelf();
 		}
		
		// All traffic samples are dropped, whatever the connection type.
		mTrafficSampleList.Reset();		
	}

	private int Handle(TrafficWiFi notif) {
		LogTrafficWiFi(notif);
    	long rx = notif.ReceivedBytes();
    	long tx = notif.SentBytes();
    	long timestamp = notif.LocalTimeMsSince1970();
    	// The UXT gets the raw values before locking.
    	mUxt.OnWifiTraffic(rx, tx, timestamp);
    	
    	synchronized (this) {    	
    		return HandleTrafficWiFi(timestamp, rx, tx);
    	}
	}

	private int HandleTrafficWiFi(long localTimeMsSince1970, long rx, long tx) {
		// Wi-Fi traffic counts while the measurement says connected, which is checked instead of
		// InWifiMeasurement.
		return HandleTrafficCurrentConnection(TConnType.CNT_WIFI, false, localTimeMsSince1970, rx, tx,
				mIncompleteMeasurements.mWiFiSession, mWiFiMeasurement.IsConnected());
	}

	private void LogTrafficWiFi(TrafficWiFi notif) {
        String otherInfo = ", wifiConn=" + mWiFiMeasurement.IsConnected();
    	Traffic traffic = new Traffic(notif.ReceivedBytes(), notif.SentBytes());
		LogTrafficAndOtherInfo("TrafficWiFi notification:", traffic, otherInfo);
	}

	private int Handle(TrafficApplications notif) {
    	ApplicationTraffic wefiTraffic = notif.WefiTraffic();
    	LogWefiTraffic(wefiTraffic);
    	ArrayList<ApplicationTraffic> lst = notif.Applications();
    	// A null application list is replaced; the own-traffic entry is appended to the
    	// notification's list before it goes to the UXT.
    	if(lst == null)
    		lst = new ArrayList<ApplicationTraffic>();
    	if(wefiTraffic != null)
    		lst.add(wefiTraffic);
    	mUxt.OnApplicationTraffic(notif.LocalTimeMsSince1970(), lst);
    	synchronized (this) {
    		// Without own traffic there is nothing more to account.
    		if(wefiTraffic == null)
    			return 0;
    		// The own-traffic timestamp is used instead of the notification time.
    		long		localTime	= wefiTraffic.Timestamp();
        	long		rx		= wefiTraffic.Rx();
        	long		tx		= wefiTraffic.Tx();
        	return HandleWeFiOwnTraffic(localTime, rx, tx);
    	}
	}

	private int Handle(SyncTime notif) {
    	if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", "SyncTime notification");
		}
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", "SyncTime notification:");
		}
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Local ", mPersist.getLocalMs()));
		}
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Local ", notif.LocalTimeMsSince1970()));
		}
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Gmt   ", mPersist.getGmtMs()));
		}
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Gmt   ", notif.GmtTimeMsSince1970()));
		}
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  old Server", mPersist.getServerMs()));
		}
		if(WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr", NameAndTimeString("  new Server", notif.ServerTimeMsSince1970()));
		}
    	synchronized (this) {
        	// First sync when all three stored times are zero; a big gap change then is not
        	// treated as a time jump.
        	boolean firstTime = mPersist.getLocalMs() == 0 && mPersist.getGmtMs() == 0 && mPersist.getServerMs() == 0;
    		// Gaps before and after the update; e.g. a local-minus-GMT gap moving from 0 to
    		// 900,000 ms changes by more than 600,000, so it is big.
    		long 	oldLocalGmtGap		= mPersist.LocalMinusGmt();
    		long 	oldGmtServerGap		= mPersist.GmtMinusServer();
			mPersist.setLocalMs( notif.LocalTimeMsSince1970());
			mPersist.setGmtMs( notif.GmtTimeMsSince1970());
			mPersist.setServerMs( notif.ServerTimeMsSince1970());
			long 	newLocalGmtGap		= mPersist.LocalMinusGmt();
			long 	newGmtServerGap		= mPersist.GmtMinusServer();
			boolean bigLocalTimeChange	= BigTimeGapChange( newLocalGmtGap - oldLocalGmtGap);
			boolean bigGmtTimeChange	= BigTimeGapChange( newGmtServerGap - oldGmtServerGap);
			boolean bigTimeChange		= bigLocalTimeChange || bigGmtTimeChange;
	    	if(WfLog.mLevel >= 4){
				WfLog.Debug("BehaviorMgr", "  is first         = " + firstTime);
			}
	    	if(WfLog.mLevel >= 4){
				WfLog.Debug("BehaviorMgr", TimeGapString("  oldLocalGmtGap  ", oldLocalGmtGap));
			}
	    	if(WfLog.mLevel >= 4){
				WfLog.Debug("BehaviorMgr", TimeGapString("  newLocalGmtGap  ", newLocalGmtGap));
			}
	    	if(WfLog.mLevel >= 4){
				WfLog.Debug("BehaviorMgr", "  Big local change = " + bigLocalTimeChange);
			}
	    	if(WfLog.mLevel >= 4){
				WfLog.Debug("BehaviorMgr", TimeGapString("  oldGmtServerGap ", oldGmtServerGap));
			}
	    	if(WfLog.mLevel >= 4){
				WfLog.Debug("BehaviorMgr", TimeGapString("  newGmtServerGap ", newGmtServerGap));
			}
	    	if(WfLog.mLevel >= 4){
				WfLog.Debug("BehaviorMgr", "  Big GMT change   = " + bigGmtTimeChange);
			}
			// On a jump the three connection measurements are flagged ignoreThis so their next
			// conclusion does not store them; the no-conn measurement is not flagged.
			if( bigTimeChange && ! firstTime )
			{
	            if(WfLog.mLevel >= 2){
					WfLog.Warn("BehaviorMgr", "Big time change. Ignoring current measurement");
	            }
				mWiFiMeasurement.ignoreThis = true;
				mCellMeasurement.ignoreThis = true;
				mWimaxMeasurement.ignoreThis = true;
			}
			// Persisted only once started, since measurements exist only from then.
			if (mWeFiStarted)
			{
				// Store current measurements
				mIncompleteMeasurements.StoreSelf();
			}
		}
    	return 0;
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	///
	/// Private generic code
	///
	// //////////////////////////////////////////////////////////////////////////////

	private static String NameAndTimeString(String name, long time) {
		StringBuilder sb = new StringBuilder(name);
		sb.append(" = ");
		sb.append(time);
		sb.append('(');
		sb.append(TimeString(time));
		sb.append(')');
		return sb.toString();
	}
	
	private static String TimeString(long t){
		TimeFactoryItf factory = TimeGlobals.GetFactory();
		return factory.TimeString(t);
	}

    /**
     * Formats a time gap given in milliseconds as a readable string
     * @param name The label to put in front of the value
     * @param stamp The time gap in milliseconds
     * @return The time gap string representation
     */
    private static String TimeGapString(String name, long stamp) {
        // Example: 90,061,001 gives "1 days and 01:01:01.001"; years are omitted when zero, and
        // negative values get a sign before the absolute value's parts.
        StringBuilder sb = new StringBuilder(name);
        sb.append(" = "); sb.append(stamp);
        sb.append('(');
        long stmp = stamp;
        if (stmp < 0){
                sb.append('-');
                stmp = -stmp;
        }
        // Years count 365 days; days are the remainder after whole years.
        long year    =  stmp / ( 1000L * 60 * 60 * 24 * 365);
        long days    = (stmp % ( 1000L * 60 * 60 * 24 * 365)) / (1000L * 60 * 60 * 24);
        long hours   = (stmp % (1000L * 60 * 60 * 24)) / (1000L * 60 * 60);
        long minutes = (stmp % (1000L * 60 * 60))  / (1000L * 60);
        long seconds = (stmp % (1000L * 60))       / 1000;
        long ms      =  stmp % 1000L;

        if (year > 0){
                sb.append(year); sb.append(" years, ");
        }
        if (year > 0 || days > 0 ){
                sb.append(days); sb.append(" days and ");
        }

            if (hours < 10)
                    sb.append('0');
            sb.append(hours);
            sb.append(":");
            if (minutes < 10)
                    sb.append('0');
            sb.append(minutes);
            sb.append(":");
            if (seconds < 10)
                    sb.append('0');
            sb.append(seconds);
            sb.append('.');
            if (ms < 100)
                    sb.append('0');
            if (ms < 10)
                    sb.append('0');
            sb.append(ms);
        sb.append(')');
        return sb.toString();
    }

    private int Handle(CnrChange notif){
        Bssid bssid = notif.GetBssid();
        // A null BSSID returns 1 without touching the measurement.
        if (bssid == null) { // just in case - should never, never happen
            if (WfLog.mLevel >= 1) {
                WfLog.Err("BehaviorMgr", "CnrChange: BSSID is NULL");
            }
            return 1;
        }

        if (WfLog.mLevel >= 4){
			WfLog.Debug("BehaviorMgr",
					"CnrChange notification, mCnr=" + notif.Cnr() + "," + "bssid=" + bssid.toString());
        }

        synchronized (this) {
	        // Passed to the Wi-Fi measurement whether or not one is active, then the temp file is
	        // rewritten.
	        mWiFiMeasurement.OnCnrChange(notif.Cnr(), notif.GetBssid());
	        StoreTempWiFi();
	    }
        return 0;
    }

    private int Handle(CnuChange notif){
        // Ignored apart from a warning; returns 0.
        if (WfLog.mLevel >= 2) {
            WfLog.Warn("BehaviorMgr", "CnuChange notification is obsolete. Ignored");
        }
        return 0;
    }

    private int Handle(ConnectedDevices notif) {
        if (WfLog.mLevel >= 4){
            WfLog.Debug("BehaviorMgr", "ConnectedDevices notification, num=" + notif.NumDevices());
        }
        synchronized (this) {
	        // Only a count is known, so the MAC mask is cleared.
	        mWiFiMeasurement.connDev = notif.NumDevices();
	        mWiFiMeasurement.connDevMask = 0;
	        StoreTempWiFi();
	    }

        return 0;
    }

    private int Handle(ConnectedPeersNotif notif){

        if (WfLog.mLevel >= 4)
            WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, error indication=" +
                    notif.GetError());
        synchronized(this) {
            // Mask cleared first; an error or missing list sets connDev to -1 and returns without
            // writing the temp file.
            mWiFiMeasurement.connDevMask = 0;
            final ArrayList<Bssid> lst = notif.GetList();
            final boolean bError = notif.GetError();

            if (bError || lst == null) {
                // -1 signals an error report or an unsupported notification
                mWiFiMeasurement.connDev = -1;
                return 0;
            }
            else {
                final int count = lst.size();
                if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, list size is "+ count);
                mWiFiMeasurement.connDev = count;

                // the map collects the distinct mac addresses to detect duplicates in the list
                final HashMap<Bssid, Integer> markingBitmap = new HashMap<Bssid, Integer>();
                Integer dummy = new Integer(0); //same dummy allocated instance used for all map values

                for (int i = 0; i < count; ++i) {
                    Bssid mac = lst.get(i);

                    // the low 6 bits of the last mac octet select the bit in the 64-bit mask
                    byte[] macAr = mac.Value();
                    // The bit index is the low 6 bits of the sixth address byte; the sign-extended
                    // int still yields 0 to 63. Example: 0x4A gives 10 and bit 0x400; 0xC5 gives
                    // 5. Different devices can share a bit.
                    int macLastOctot = (int) macAr[5];
                    int shift = (macLastOctot) & 0x3f;
                    long uniqueMask = 1L << shift;

                    // Duplicates collapse only as far as Bssid equality treats them as equal.
                    markingBitmap.put(mac, dummy); // duplicate addresses collapse into one entry
                    mWiFiMeasurement.connDevMask |= uniqueMask;

                    if (WfLog.mLevel >= 4)
                        WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, got mac: " +
                            mac.toString() + ", shift = " + shift + ", mask: " +
                            Long.toHexString(mWiFiMeasurement.connDevMask));
                }

                //check if the list consists of count distinct values
                if (markingBitmap.size() != count) {
                    // -2 signals duplicate addresses in the list
                    mWiFiMeasurement.connDev = -2;
                }

                if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, connDev=" + mWiFiMeasurement.connDev + ", mask" +  mWiFiMeasurement.connDevMask);

                if (WfLog.mLevel >= 4)
                    WfLog.Debug("BehaviorMgr", "ConnectedPeersNotif notification, mask (decimal format) = " +  mWiFiMeasurement.connDevMask);

                StoreTempWiFi();
            }
        }
        return 0;
    }

    private int Handle(Bandwidth notif){
        TBandwidthType type     = notif.GetBandwidthType();
        TConnType      connType = notif.ConnType();
        int bw			        = notif.BitsPerSecond();

        if (WfLog.mLevel >= 4){
            WfLog.Debug("BehaviorMgr","Bandwidth notification, mBitsPerSecond="
                    + bw
                    + ","
                    + "connType=" + connType
                    + "," + "type=" + type);
        }

        synchronized (this) {
	        // Only active measurements are accepted; other types return -1.
	        if (type != TBandwidthType.BTP_ACTIVE) {
	            if (WfLog.mLevel >= 1) {
	                WfLog.Err("BehaviorMgr", "Non-active bandwidth measurement not yet supported. Type="
	                        + WfEnumToString.ConnTypeStr(connType));
	            }
	            return -1;
	        }
	
	        // -2 and -3 are accepted error codes, other negative values are unsupported
	        if (bw < 0 && bw != -2 && bw != -3) {
	            if (WfLog.mLevel >= 1) {
	                WfLog.Err("BehaviorMgr", "Unsupported bandwidth value: " + bw);
	            }
	            return -1;
	        }
			switch (connType) {
			case CNT_WIFI:
			case CNT_CELL:
			case CNT_WIMAX:
			    {
	                // When the requested type differs from the active one, only 0, -2 or -3 are
	                // accepted, and the value goes to the active measurement. Example: a cell
	                // request while Wi-Fi is active with bw -2 stores -2 in the Wi-Fi measurement.
	                // With no active measurement nothing is stored and 0 is returned.
	                TConnType activeConnType = GetCurrentConnectioType();
	                if (activeConnType != connType) {
	                    if (WfLog.mLevel >= 4) {
	                        WfLog.Debug("BehaviorMgr", "Bandwidth conn type mismatch: bw msr="
	                                + WfEnumToString.ConnTypeStr(connType) + ", active="
	                                + WfEnumToString.ConnTypeStr(activeConnType));
	                    }
	                    // on a mismatch only an error value is expected
	                    if (bw > 0) {
	                        if (WfLog.mLevel >= 1)
	                            WfLog.Err(
	                                    "BehaviorMgr",
	                                    "Measured bandwidth "
	                                            + bw
	                                            + " reported during connection type mismatch between "
	                                            + "bandwidth request and actual connection. "
	                                            + "Error value expected in such case.");
	                        return -1;
	                    }
	                    // fall through - set error value
	                }
	                ConnMeasurement msr = ConnMeasurementByConnType(activeConnType);
	                if (msr != null){
	                        msr.bw = bw;
	                        StoreTempMeasurementByConnType(activeConnType);
	                }
	            }
	            return 0;
			// LAN and any other type return -1.
			default:			
	            if (WfLog.mLevel >= 1) {
	                WfLog.Err("BehaviorMgr", "Bandwidth cannot be handled for connType=" + WfEnumToString.ConnTypeStr(connType));
	            }
	            break;
			}
	        return -1;
        } // synchronized block
    }

    private int Handle_CALLSBACK(WiFiNetworkConnected notif) {
        if (WfLog.mLevel >= 4) {
            WfLog.Debug("BehaviorMgr", "WiFiNetworkConnected notification");
        }
        long localTime                  = notif.LocalTimeMsSince1970();
        AccessPointItf ap               = notif.GetAccessPoint();
        Traffic        traffic           = notif.GetTraffic();
        Traffic        wefiOwnTraffic    = notif.GetWefiOwnTraffic();
        long		     rx              = traffic.mRx;
        long		     tx              = traffic.mTx;
        // Handled as a real session; the UXT hears of it after the measurement was set up.
        HandleWiFiNetworkConnected_CALLSBACK(localTime, ap, traffic, wefiOwnTraffic, TVirtualSession.VS_NON_VIRTUAL_SESSION);
        mUxt.OnWifiConnected(ap, rx, tx, localTime);
        return 0;
    }


    private int HandleWiFiNetworkConnected_CALLSBACK(long localTime, AccessPointItf ap,
            Traffic traffic, Traffic wefiOwnTraffic, TVirtualSession virtualSession) {
        if (WfLog.mLevel >= 4){
            WfLog.Debug("BehaviorMgr",   "WiFiNetworkConnected: "
                        + "time=" + localTime
                        + ", rx=" + traffic.mRx
                        + ", tx=" + traffic.mTx
                        + ", wRx=" + wefiOwnTraffic.mRx
                        + ", wTx=" + wefiOwnTraffic.mTx
                        + ", virtual=" + (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION ? "no" : "yes"));
        }
        // All provider data is gathered before locking; the battery percent is narrowed to a byte.
        BehaviorApProviderDataItf apData = WfBehaveMeta.GetAccessPointData_CALLSBACK(true);
        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        int provisionId = ProvisionId_CALLSBACK();
        int group = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        short connectedGrade = (short)apData.GetConnectedGrade();
        TConnFilter connFilter = WfBehaveMeta.GetConnFilter_CALLSBACK();
        ArrayList<CnrScan> apList = apData.GetApList();
        byte candidatesWiFi = GetNumWiFiCandidatesInByte(apData);
        CellData cellData = GetCellData_CALLSBACK();
        WimaxData wimaxData = GetWimaxData_CALLSBACK();
        byte batteryPercentPercent = (byte)WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        TBatteryChargingState batteryChargeState = WfBehaveMeta.GetBatteryCharge_CALLSBACK();
        double capex = apData.GetConnectedCapex();
        double opex = apData.GetConnectedOpex();
        int opnNetworkId = apData.GetConnectedOpnNetworkId();

        synchronized(this) {
	        // Only idle or looking states end the no-conn measurement; with internet already found
	        // on Wi-Fi, cell or WiMAX it is left alone.
	        if (mIncompleteMeasurements.mWeFiState == TWeFiState.EIdle ||
	                 mIncompleteMeasurements.mWeFiState == TWeFiState.ELookingForConnection ) {
	             // a connection was found, so the no-connection measurement ends here
	             EndNoConnMeasurement(localTime, provisionId, group, batteryPercentPercent);
	        }
	        SetWifiMeasurementData(localTime, virtualSession, ap,
	                connectedGrade, connFilter, apList,
	                candidatesWiFi, cellData, wimaxData, connMode,
	                batteryPercentPercent, batteryChargeState,capex,opex, opnNetworkId );
	        mIncompleteMeasurements.StoreSelf();
	        // Marks the measurement as internet-connected; a later time-based split reconnects
	        // only such sessions.
	        mWiFiMeasurement.SetInetConnected(true);
	        // For real sessions the inet state starts as unavailable without captive until a
	        // verification result arrives; virtual sessions skip this.
	        if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION) {
	            mWiFiMeasurement.SetSessionTypeByConnMode(connMode);
	            // internet status is not known yet at this point
	            HandleInternetConnectionState( false, false);
	        }
	        LayerTwoConn wifiSession = mIncompleteMeasurements.mWiFiSession;
	        // The notification's totals become the traffic baseline for the new session.
	        wifiSession.InitTrafficAndStartMeasuringThroughput(localTime, traffic);
	        // The previous connection's unsent own traffic is kept before the counters are reset
	        // for this connection id.
	        SaveAndInitWefiOwnTraffic(localTime, wefiOwnTraffic, mWiFiMeasurement.connectionId);
	        StoreTempWiFi();
	    }
        return 0;
    }

    /**
     * Init WeFi Traffic with wefi own traffic received with notification
     * @param localTime Local time of the notification
     * @param wefiOwnTraffic WeFi own traffic counters
     */
    private void InitWefiOwnTraffic(long localTime, Traffic wefiOwnTraffic) {
        LayerTwoConn wefiTraffic = mIncompleteMeasurements.mWeFiOwnTraffic;
        // Negative own totals disable own-traffic measurement for this session instead of setting
        // a baseline.
        if (wefiOwnTraffic.mRx < 0 || wefiOwnTraffic.mTx < 0) {
            if (WfLog.mLevel >= 2)
                WfLog.Warn("BehaviorMgr", "WeFi own traffic got negative traffic values. WeFi traffic " +
                        "on this session will not be measured");
            wefiTraffic.SetTrafficMakesSense(false);
        }
        else {
            wefiTraffic.InitTraffic(localTime, wefiOwnTraffic);
        }
    }

    private void SaveAndInitWefiOwnTraffic(long localTime, Traffic wefiOwnTraffic, long connectionId) {

        // Order matters: the previous connection's unsent own traffic must be saved before
        // InitWefiOwnTraffic resets the counters.
        KeepWeFiOwnTrafficFromPrevConnection(connectionId);
        InitWefiOwnTraffic(localTime, wefiOwnTraffic);
    }

    private void KeepWeFiOwnTrafficFromPrevConnection(long connectionId) {
        // Example: current id 7, new connection 8: id 7 and its unsent own traffic become the kept
        // pair and 8 becomes current. Anything kept before is overwritten.
        mWeFiOwnTrafficPrevConnectionId = mWeFiOwnTrafficCurrConnectionId;
        mWeFiOwnTrafficCurrConnectionId = connectionId;
        mWeFiOwnTrafficPrevConnectionTraffic.Copy(WeFiOwnTrafficNotSentYet());
    }

    /**
     * Get WeFi own traffic kept from the previous connection, if it matches the given connection
     * @param connectionId Id of the connection to get the traffic for
     * @return The kept traffic, or zero traffic on mismatch
     */
    private Traffic GetWeFiOwnTrafficFromPrevConnection(long connectionId) {
        // One-shot: the kept traffic is returned only for a matching id and cleared in every case,
        // so a second call returns zero.
        Traffic traffic = new Traffic();
        if (connectionId == mWeFiOwnTrafficPrevConnectionId) {
            traffic.Copy(mWeFiOwnTrafficPrevConnectionTraffic);
            if (WfLog.mLevel >= 4) { 
                WfLog.Debug("BehaviorMgr", "WeFiOwnTraffic: using prev conn " +
                                      "trfc, connId=" + connectionId);
            }
        }
        // Clean prev values once we used them
        // or in case of mismatch; 0 stands for no previous connection id
        mWeFiOwnTrafficPrevConnectionId = 0;
        mWeFiOwnTrafficPrevConnectionTraffic.Zero();
        return traffic;
    }

    private int Handle_CALLSBACK(WiFiNetworkDisconnected notif) {
        if (WfLog.mLevel >= 4){
            WfLog.Debug("BehaviorMgr",   "WiFiNetworkDisconnected notification"
                        + ", ignore = "
                        + mWiFiMeasurement.ignoreThis
                        + ", sessType = "
                        + mWiFiMeasurement.sessType
                        + ", t="
                        + mWiFiMeasurement.crTmLcl
                        +  ", reason="
                        + notif.Reason()
                        +  ", time="
                        + notif.LocalTimeMsSince1970());
        }

		int provisionId = ProvisionId_CALLSBACK();
		int group = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
		int batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();

        synchronized (this) {
            // The end is handled under lock; real disconnects then start a no-conn measurement
            // outside it.
            HandleEndOfWiFiConnection(notif, notif.Reason(), notif.VirtualSession(), provisionId, group, batteryChargePercent);
        }

        if ( notif.VirtualSession() == TVirtualSession.VS_NON_VIRTUAL_SESSION ) {
            StartNoConnMeasurement_CALLSBACK(notif.LocalTimeMsSince1970());
        }
        return 0;
    }

    /**
     * Stores a version update event
     * @param notif The version update notification
     * @return The result of storing the event
     */
    private int Handle(WeFiVersionUpdate notif){
        if (WfLog.mLevel >= 4) {
        	WfLog.Debug("BehaviorMgr", "WeFiVersionUpdate notification: version=" + notif.Version());
        }
        synchronized (this){
            InitEvent(notif, TRecType.RTP_VERSION_UPDATE);
            mEvent.clVer = notif.Version();
            return StoreEvent(notif);
        }
    }

    private int Handle(BehaviorReportDone notif){
        if (WfLog.mLevel >= 4) {
        	WfLog.Debug("BehaviorMgr", "BehaviorReportDone notification, success = " + notif.Success());
        }

        synchronized (this) {
	        int err = 0;
	        // Only a successful report purges storage; a failed one keeps the items for the next
	        // report. Pending items are flushed into storage in both cases.
	        if (notif.Success()) {
	            try {
	                mStorage.PurgeData();
	            } catch (IOException e) {
	                if (WfLog.mLevel >= 2)
	                    WfLog.Warn("BehaviorMgr", "Failed to purge data: " + e.toString());
	                err = -1039;
	            }
	        }
	        StorePendingItems();
	        if (err == 0) {
	            // If the limit was exceeded, the exceeded and recovered events are stored once at
	            // least two slots are free. Example: max 300 and 297 items after the flush: 297 <
	            // 299, so both events go in.
	            long lastExceeded = this.mPersist.getLastLimitExceededMs();
	            if (lastExceeded != 0) {
	                // items have been sent, lets check the level
	                int numItems = mStorage.NumItems() + mPendingItems.NumItems();
	                if (numItems < mMaxItems - 1 ){
	                    CreateLimitExceededEvent(lastExceeded);
	                    CreateLimitRecoverEvent(notif.LocalTimeMsSince1970());
	                }
	            }
	        }
	        // Always 0, even when purging failed.
	        return 0;
        }
    }
    private void CreateLimitExceededEvent(long localTime){
        // The event time is the moment the limit was first exceeded, passed in by the caller.
        InitEvent(localTime, TRecType.RTP_FILE_LIMIT_EXCEEDED);
        StoreEvent(localTime);
    }

    private void CreateLimitRecoverEvent(long localTime){
        InitEvent(localTime, TRecType.RTP_FILE_LIMIT_RECOVERED);
        // The duration is the time spent over the limit, e.g. exceeded at 100,000 and recovered at
        // 400,000 give 300,000; the stored time is then cleared. Must run after
        // CreateLimitExceededEvent, which needs that time.
        if (this.mPersist.getLastLimitExceededMs() != 0) {
             mEvent.duration = localTime - this.mPersist.getLastLimitExceededMs();
             this.mPersist.setLastLimitExceededMs(0);
        }
        StoreEvent(localTime);
    }
    private int HandleEndOfWiFiConnection(BaseNotif notif, TDisconnectReason reason, TVirtualSession virtualSession,
			int provisionId, int group, int batteryChargePercent){
        long localTime = notif.LocalTimeMsSince1970();
        return HandleEndOfWiFiConnection(localTime, reason, virtualSession, provisionId, group, batteryChargePercent);
    }

    /**
     * Handles the conclusion of the active Wi-Fi connection, computing its duration
     * @param localTime Local time of the connection end detection
     * @param reason Reason why the connection ended
     * @param virtualSession  Equals VS_NON_VIRTUAL_SESSION in case of real connection, and other value
     *                          in case of virtual sessions on Wi-Fi network switch
     * @param provisionId WeFi provision id
     * @param group Number of active group
     * @param batteryChargePercent percentage of battery charge
     * @return always 0
     */
    private int HandleEndOfWiFiConnection(long localTime, TDisconnectReason reason, TVirtualSession virtualSession,
            int provisionId, int group, int batteryChargePercent){
        // Real disconnects always compute the duration; only shutdown can pass false.
        return HandleEndOfWiFiConnection(localTime, true, reason, virtualSession, provisionId, group, batteryChargePercent);
    }

    /**
     * Handles the conclusion of the active Wi-Fi connection
     * @param notif Notification carrying the local time of the connection end detection
     * @param computeDuration Whether the connection duration is computed
     * @param reason Reason why the connection ended
     * @param virtualSession  Equals VS_NON_VIRTUAL_SESSION in case of real connection, and other value
     *                          in case of virtual sessions on Wi-Fi network switch
     * @param provisionId WeFi provision id
     * @param group Number of active group
     * @param batteryChargePercent percentage of battery charge
     * @return always 0
     */
    private int HandleEndOfWiFiConnection(BaseNotif notif, boolean computeDuration,
                TDisconnectReason reason,  TVirtualSession virtualSession, int provisionId, int group,
                int batteryChargePercent){
        long localTime = notif.LocalTimeMsSince1970();
        return HandleEndOfWiFiConnection(localTime, computeDuration, reason, virtualSession, provisionId, group, batteryChargePercent);
    }

    /**
     * Handles the conclusion of the active Wi-Fi connection
     * @param localTime Local time of the connection end detection
     * @param computeDuration Whether the connection duration is computed
     * @param reason Reason why the connection ended
     * @param virtualSession  Equals VS_NON_VIRTUAL_SESSION in case of real connection, and other value
     *                          in case of virtual sessions on Wi-Fi network switch
     * @param provisionId WeFi provision id
     * @param group Number of active group
     * @param batteryChargePercent percentage of battery charge
     * @return always 0
     */
    private int HandleEndOfWiFiConnection(long localTime, boolean computeDuration,
                TDisconnectReason reason,  TVirtualSession virtualSession, int provisionId, int group,
                int batteryChargePercent){

        // Does nothing when Wi-Fi is not connected, so repeated disconnect notifications have no
        // effect.
        if (!mWiFiMeasurement.IsConnected()) {
            if (WfLog.mLevel >= 4){
                WfLog.Debug("BehaviorMgr", "HandleEndOfConnection called when there "
                        + "was no Wi-Fi connection");
            }
            return 0;
        }
        LogEndOfWiFiConnection(localTime, computeDuration, reason);
        // The UXT hears of every concluded disconnect, real or virtual.
        mUxt.OnWifiDisconnected(localTime);
        // The reason is set before concluding so the stored record carries it.
        mWiFiMeasurement.disconnectReason = (byte) reason.FromEnumToInt();
        ConcludeWiFiMeasurement(localTime, computeDuration, provisionId, group, batteryChargePercent);
        // A real disconnect leaves the internet-found-on-Wi-Fi state; a virtual one keeps it, so
        // the reconnection does not try to end a no-conn measurement.
        if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION && mIncompleteMeasurements.mWeFiState == TWeFiState.EInternetFoundOnWiFi){
            mIncompleteMeasurements.mWeFiState = TWeFiState.EIdle;
        }
        // Counters marked sent and throughput cleared before the measurement restarts.
        ZeroWiFiTraffic();
        RestartWiFiMeasurement("End of Wi-Fi connection", virtualSession);
        mIncompleteMeasurements.StoreSelf();

        return 0;
    }    // Ui
   
    private void LogEndOfWiFiConnection(long localTime,
									    boolean computeDuration,
										TDisconnectReason reason)
	{
	    if (WfLog.mLevel >= 4)
	    {
	    	WfLog.Debug("BehaviorMgr",
            "HandleEndOfWiFiConnection  ,"+
                " conn="+mWiFiMeasurement.IsConnected()+
                ", computeDuration="+computeDuration +
                ", reason="+reason + ", wefiState="+mIncompleteMeasurements.mWeFiState);
	    }
	}

	private int Handle(WeFiPremiumLoginFailure notif)
    {
        long cnr = notif.Cnr();
        String spotId = notif.SpotId();
        int failReason = notif.FailReason();
        if(WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "WeFiPremiumLoginFailure, mCnr=" +cnr +", ssid="+spotId + ", reason="+failReason);
        }
        
        synchronized(this) {
            // The fail reason goes into failReason and the spot id into ssid.
            InitEvent(notif,TRecType.RTP_PREMIUM_LOGIN_FAILURE);
            mEvent.cnr = cnr;
            mEvent.failReason = failReason;
            mEvent.ssid = spotId;
            return StoreEvent(notif);
        }
    }

    private int Handle(WeFiPremiumLoginSuccess notif)
    {
        long cnr = notif.Cnr();
        String spotId = notif.SpotId();
        if(WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "WeFiPremiumLoginSuccess, mCnr=" +cnr +", ssid="+spotId);
        }
        synchronized(this) {
            InitEvent(notif,TRecType.RTP_PREMIUM_LOGIN_SUCCESS);
            mEvent.cnr = cnr;
            mEvent.ssid = spotId;
            return StoreEvent(notif);
        }

    }

    private int Handle_CALLSBACK(CellNetworkConnected notif)
    {
        if(WfLog.mLevel>= 4)
        {
            WfLog.Debug("BehaviorMgr", "CellNetworkConnected. decision-counter=" + mIncompleteMeasurements.mCellDecisionCounter + "," +
                    "screen=" + mScreenState);
        }
        // Values are read and providers called before locking.
        long localTime = notif.LocalTimeMsSince1970();
        long rx = notif.ReceivedBytes();
        long tx = notif.SentBytes();

        BehaviorApProviderDataItf apData = WfBehaveMeta.GetAccessPointData_CALLSBACK(true);
        int provisionId = ProvisionId_CALLSBACK();
        int group = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        TConnFilter connFilter = apData.GetConnFilter();
        ArrayList<CnrScan> apList =apData.GetApList();
        byte numCandidates = GetNumWiFiCandidatesInByte(apData);
        int numTotal = apData.GetTotalApAround();
        CellData cellData = GetCellData_CALLSBACK();
        WimaxData wimaxData = GetWimaxData_CALLSBACK();
        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        TBatteryChargingState batteryChargeState = WfBehaveMeta.GetBatteryCharge_CALLSBACK();
        TMobileHotspotState mobileHotspotState = WfBehaveMeta.GetMobileHotspotState_CALLSBACK();
        // -1 marks tech data as unavailable; it becomes 0 once a cell interface is present.
        int cellTechChanged = -1;                   // Not valid
        TCellTech cellTech = TCellTech.CTC_UNKNOWN;
        TCellSubTech cellSubTech = TCellSubTech.CST_UNKNOWN;
        double capex = 0;
        double opex = 0;
        int opnNetworkId = -1;
        WfCellItf cellItf = WfBehaveMeta.GetCellData_CALLSBACK();
        boolean virtualSession = notif.IsVirtualSession();
        if(cellItf!=null)
        {
            cellTech = cellItf.GetTech();
            cellSubTech = cellItf.GetSubTech();
            cellTechChanged = 0;
            WfOpnCellItf opn = cellItf.GetOpn();
            if(opn!=null)
            {
                capex = opn.GetCapex();
                opex = opn.GetOpex();
                opnNetworkId = opn.GetNetworkId();
            }
            // Only real connections reach the UXT.
            if(virtualSession == false)
            {
                // Note the cell connection straight to UI
                mUxt.OnCellConnected(cellItf, 0, rx, tx, localTime);
            }

        }
        // Virtual sessions record -1 as the starting battery level.
        int batteryPercentPercent = (virtualSession==true ? -1:
                WfBehaveMeta.GetBatteryChargePercent_CALLSBACK());

        ConnMeasurement conn;
        synchronized (this) {
            // Ends the no-conn measurement if one is active; otherwise only a warning is logged.
            EndNoConnMeasurement(localTime, provisionId, group, batteryPercentPercent);

            mCellConnected = true;

            // A measurement keeps an id already assigned; only a fresh one gets a new id.
            if (mCellMeasurement.connectionId == -1L)
            {
                mCellMeasurement.SetConnectionId(mPersist.PromoteConnectionId(), notif.VirtualSession());
            }
            MsrBase msr = mCellMeasurement;
            SetCommonParamsOnSessionStart(localTime, msr, connFilter, apList, batteryPercentPercent, batteryChargeState, wimaxData);
            mCellMeasurement.SetMaxDurationMilli(mMaxSessionMilli);
            mCellMeasurement.mobileHs =(byte) MobileHs(mobileHotspotState).FromEnumToInt();
            mCellMeasurement.cellTech = cellTech;
            mCellMeasurement.cellSubTech = cellSubTech;
            mCellMeasurement.cellTechChanged = cellTechChanged;
            mCellMeasurement.screenState = mScreenState;
            mCellMeasurement.SetOpnParams(capex,opex,opnNetworkId);
            mCellMeasurement.SetSessionTypeByConnMode(connMode);
            // A prior cell decision makes this a deliberate cell connection, moving the state to
            // EInternetFoundOnCell.
            if (mIncompleteMeasurements.mCellDecisionCounter > 0)
            {
                OnDeliberateCellConnectionStart();
            }

            LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
            // Non-negative totals become the baseline; setting them again as total and throughput
            // gives a zero first delta, and the sub-technology is recorded at this time.
            if(rx>=0 && tx>=0)
            {
                Traffic initialTraffic = new Traffic(rx,tx);
                cellSession.InitTrafficAndStartMeasuringThroughput(localTime,initialTraffic);
                cellSession.SetCellSubtech(cellSubTech, localTime);
                cellSession.SetTotalAndThroughput(localTime, rx, tx);
                if(cellItf!=null)
                {
                    // Start signal for the sub-technology, with the RSSI narrowed to a byte.
                    mCellMeasurement.SetCellSubTechStartSignal(cellSubTech,(byte)cellItf.GetRssi_dBm());
                }
            }
            else
            {
                if(WfLog.mLevel >= 2)
                {
                    WfLog.Warn("BehaviorMgr","CellNetworkConnected got negative traffic values. Traffic on this session would not be measured");
                }
                // Negative totals disable traffic measurement for this session.
                cellSession.SetTrafficMakesSense(false);

            }
            // accumulate traffic on the current cell connection

            Traffic wefiOwnTraffic  = new Traffic(notif.WefiRx(), notif.WefiTx());
            // Keeps the previous connection's own traffic and restarts own-traffic counting for
            // the cell connection id.
            SaveAndInitWefiOwnTraffic(localTime, wefiOwnTraffic, mCellMeasurement.connectionId);
            conn = mCellMeasurement;

            SetWifiInfo(msr,numCandidates,numTotal,apData.GetLastWifiScanTime());

            SetCellData(msr, cellData);
            // Start RSSI and grade come from cell data, and only for real sessions.
            SetSignalAndGrade(conn, cellData, virtualSession);
            StoreTempCell();
            mIncompleteMeasurements.StoreSelf();
            return 0;
        }
    }
    
    private int Handle_CALLSBACK(WimaxNetworkConnected notif)
    {
        if(WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr","WimaxNetworkConnected.");
        }

        long localTime = notif.LocalTimeMsSince1970();
        BehaviorApProviderDataItf apData = WfBehaveMeta.GetAccessPointData_CALLSBACK(true);
        int provisionId = ProvisionId_CALLSBACK();
        int group = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        TConnFilter connFilter = apData.GetConnFilter();
        ArrayList<CnrScan> apList =apData.GetApList();
        byte numCandidates = GetNumWiFiCandidatesInByte(apData);
        int numTotal = apData.GetTotalApAround();
        CellData cellData = GetCellData_CALLSBACK();
        WimaxData wimaxData = GetWimaxData_CALLSBACK();
        // The WiMAX start RSSI is read through the provider before locking.
        int wimaxRssi = GetWimaxRssi_CALLSBACK();
        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        TBatteryChargingState batteryChargeState = WfBehaveMeta.GetBatteryCharge_CALLSBACK();
         double capex = 0;
        double opex = 0;
        int opnNetworkId = -1;

        WfCellItf cellItf = WfBehaveMeta.GetCellData_CALLSBACK();

        if(cellItf!=null)
        {
            WfOpnCellItf opn = cellItf.GetOpn();
            if(opn!=null)
            {
                capex = opn.GetCapex();
                opex = opn.GetOpex();
                opnNetworkId = opn.GetNetworkId();
            }
        }
        boolean virtualSession = notif.IsVirtualSession();
        // Virtual sessions record -1 as the starting battery level.
        int batteryPercentPercent = (virtualSession==true?-1:
                WfBehaveMeta.GetBatteryChargePercent_CALLSBACK());
        synchronized(this) {
            EndNoConnMeasurement(localTime, provisionId, group, batteryPercentPercent);

            mWimaxConnected = true;

            if (mWimaxMeasurement.connectionId == -1L)
            {
                mWimaxMeasurement.SetConnectionId(mPersist.PromoteConnectionId(), notif.VirtualSession());
            }
            MsrBase msr = mWimaxMeasurement;
            SetCommonParamsOnSessionStart(localTime, msr, connFilter, apList, batteryPercentPercent, batteryChargeState, wimaxData);
            mWimaxMeasurement.SetStartRssi(wimaxRssi);
            mWimaxMeasurement.SetMaxDurationMilli(mMaxSessionMilli);
            mWimaxMeasurement.wifiState = ConvertWiFiCardState();
            mWimaxMeasurement.SetOpnParams(capex,opex,opnNetworkId);
            // Sets the session type and moves the state to EInternetFoundOnWimax; unlike cell, no
            // decision counter is involved.
            OnWimaxConnectionStart(connMode);


            long rx = notif.ReceivedBytes();
            long tx = notif.SentBytes();
            LayerTwoConn wimaxSession = mIncompleteMeasurements.mWimaxSession;
            if(rx>=0 && tx>=0)
            {
                Traffic initialTraffic = new Traffic(rx,tx);
                wimaxSession.InitTrafficAndStartMeasuringThroughput(localTime,initialTraffic);
            }
            else
            {
                if(WfLog.mLevel >= 2)
                {
                    WfLog.Warn("BehaviorMgr","WimaxNetworkConnected got negative traffic values. Traffic on this session would not be measured");
                }
                wimaxSession.SetTrafficMakesSense(false);

            }

            // accumulate traffic on the current wimax connection
            Traffic wefiOwnTraffic  = new Traffic(notif.WefiRx(), notif.WefiTx());
            SaveAndInitWefiOwnTraffic(localTime, wefiOwnTraffic, mWimaxMeasurement.connectionId);
            SetWifiInfo(msr,numCandidates,numTotal,apData.GetLastWifiScanTime());
            SetCellData(msr, cellData);

            StoreTempWimax();
            mIncompleteMeasurements.StoreSelf();
            return 0;
        }
    }
    
     private TMobileHs MobileHs(TMobileHotspotState mobileHotspotState)
    {
        TMobileHs hs;

        // Only the two known states map; anything else is unknown.
        switch(mobileHotspotState)
        {
            case MHS_ACTIVATED:
                hs = TMobileHs.MH_ACTIVATED;
                break;
            case MHS_DEACTIVATED:
                hs = TMobileHs.MH_DEACTIVATED;
                break;
            default:
                hs = TMobileHs.MH_UNKNOWN;
                break;
        }
        return hs;
    }

    private void SetCommonParamsOnSessionStart(long localTime, MsrBase msr,
                                               TConnFilter connFilter, ArrayList<CnrScan> apList,
                                               int batteryChargePercent, TBatteryChargingState batteryChargeState,
                                               WimaxData wimaxData)
    {
        // Empty AP lists are stored as null.
        SetAccessPoints(msr, apList);
        msr.crTmLcl = localTime;
        msr.batteryPercentBegin = (byte)batteryChargePercent;
        msr.batteryCharge = batteryChargeState;
        msr.connFilter = connFilter;
        msr.wimaxData = wimaxData;
        // Server time only after a sync stored a positive server time: crTmSrvr is local minus
        // (local minus server), e.g. offset 2,000 and local 50,000 give 48,000. Otherwise -1.
        if(mPersist.getServerMs()>0)
        {
            // we are synchronized with the server
            msr.crTmSrvr = localTime - mPersist.LocalMinusServer();
        }
        else
        {
            msr.crTmSrvr = -1;
        }

        if(WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Session start: connId="+msr.connectionId+",parConnId="+msr.parentConnId+",crTmLcl="+msr.crTmLcl);
        }

    }

    private void ResetConnectingParams()
    {
        ResetConnectionStartTime();
    }

    private void SetAccessPoints(MsrBase msr, ArrayList<CnrScan> lst)
    {
        // remove an empty list
        msr.apList = lst!=null && lst.size()==0 ? null : lst;
    }

    private void UpdateAccessPoints(MsrBase msr, ArrayList<CnrScan> newApList)
    {
        // Refreshes the cnr of APs already in the measurement's list from the new scan, matched by
        // BSSID. APs missing from the scan keep their cnr and new APs are not added.
        HashMap<Bssid, CnrScan> apMap = CnrScanMapFromList(newApList);
        ArrayList<CnrScan> apList = msr.apList;
        if(apList == null)
        {
            // no ap-list, no update
            return;
        }
        if(apMap == null)
        {
            if(WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr","UpdateAccessPoints: ap list with cnrs is null.");
            }
            return;
        }
        int listSize = apList.size();
        for(int i=0; i<listSize; ++i)
        {
            CnrScan ap = apList.get(i);
            Bssid bssid = WeFiHesConv.HessianToBssid(ap.getBssid());
            CnrScan apFromNewList = apMap.get(bssid);
            if(apFromNewList!=null)
            {
                ap.setCnr(apFromNewList.getCnr());
            }
        }
    }

    private static HashMap<Bssid, CnrScan> CnrScanMapFromList(ArrayList<CnrScan> apList)
    {
        // Later entries with the same BSSID overwrite earlier ones.
        HashMap<Bssid,CnrScan> map;
        if(apList==null)
        {
            map = null;
        }
        else
        {
            int listSize = apList.size();
            map = new HashMap<Bssid, CnrScan>(listSize);
            for(int i=0; i<listSize; ++i)
            {
                CnrScan ap = apList.get(i);
                Bssid bssid = WeFiHesConv.HessianToBssid(ap.getBssid());
                map.put(bssid,ap);
            }
        }
        return map;
    }
    private void FindBestGradeCnrs(ConnMeasurement conn)
    {
        CnrScan bestGradeCnr = null;
        CnrScan bestCandidateGradeCnr = null;
        // Grades start at -1, so any grade of 0 or more wins; strict comparison keeps the first of
        // equal grades, e.g. grades 3, 5, 5 pick the second entry. Candidates are APs with
        // getIsCandidate() equal to 1. A null list leaves both fields unchanged.
        int bestGrade = -1;
        int bestCandidateGrade = -1;
        ArrayList<CnrScan> lst = conn.apList;
        if(lst == null)
        {
            if(WfLog.mLevel >= 4)
            {
                WfLog.Debug("BehaviorMgr","AP list empty: no best-grade cnrs.");
            }
        }
        else
        {
            int listSize = lst.size();
            for(int i=0; i<listSize; ++i)
            {
                CnrScan ap = lst.get(i);
                int grade = ap.getQualityGrade();
                if(bestGrade < grade)
                {
                    bestGrade = grade;
                    bestGradeCnr = ap;
                }
                int isCandidate = ap.getIsCandidate();
                if(isCandidate==1)
                {
                    // candidate AP, look for best grade candidate
                    if(bestCandidateGrade < grade)
                    {
                        bestCandidateGrade = grade;
                        bestCandidateGradeCnr = ap;
                    }
                }
            }

            conn.bestGradeCnr = bestGradeCnr;
            conn.bestCandidateGradeCnr = bestCandidateGradeCnr;

            if(WfLog.mLevel >= 4)
            {
                WfLog.Debug("BehaviorMgr","Best-grade cnr: " +(bestGradeCnr!=null ? bestGradeCnr.getCnr() : -1) +
                        ", Best-grade candidate cnr: " +(bestCandidateGradeCnr!=null ?
                        bestCandidateGradeCnr.getCnr() : -1));
            }

        }
    }

    private void DeleteCnrListIfPreviousBestGradeCnrStillSeen(MsrBase msr)
    {
        // Decides whether this AP list needs sending. If any AP has the cnr remembered from the
        // last kept list, the list is dropped and its failure counts carried forward; otherwise
        // this list's best-graded cnr is remembered. APs with cnr 0 are skipped; a null list
        // resets the memory to -1.
        int bestGrade = -1;
        long bestGradeCnr = -1;
        ArrayList<CnrScan> lst = msr.apList;
        if(lst == null)
        {
            mBestGradeCnrInPreviouslySentApList = -1;
            if(WfLog.mLevel >= 4)
            {
                WfLog.Debug("BehaviorMgr","AP list empty: best-grade reset.");
            }
        }
        else
        {
            int listSize = lst.size();
            for(int i=0; i<listSize; ++i)
            {
                CnrScan ap = lst.get(i);
                long cnr = ap.getCnr();
                if(cnr == 0)
                {
                    // skip APs without a cnr
                    continue;
                }
                if(cnr == mBestGradeCnrInPreviouslySentApList)
                {
                    // previously sent best-grade is still present, no reason to re-send
                    KeepUnreportedFailureCounters(msr);
                    // Counts in the list may already include carried-forward counts added by
                    // AddUnreportedFailureCounters, so dropping the list carries those forward
                    // again.
                    msr.apList = null;
                    if(WfLog.mLevel >= 4)
                    {
                        WfLog.Debug("BehaviorMgr", "Best-grade cnr "+cnr +" in previously sent list still seen. AP list deleted.");
                    }
                    return;
                }
                int grade = ap.getQualityGrade();
                // Strict comparison keeps the first of equally graded APs.
                if(grade > bestGrade)
                {
                    bestGrade = grade;
                    bestGradeCnr =cnr;
                }
            }
            mBestGradeCnrInPreviouslySentApList = bestGradeCnr;
            if(WfLog.mLevel >= 4)
            {
                WfLog.Debug("BehaviorMgr","Best-grade cnr in AP list: "+mBestGradeCnrInPreviouslySentApList);
            }
        }
    }

    private TWiFiStateType ConvertWiFiCardState()
    {
        // Any card state other than on or off maps to unknown.
        return (mWiFiCardState==TWiFiCardState.WCD_SWITCHED_OFF) ? TWiFiStateType.WST_WIFI_OFF :
               (mWiFiCardState==TWiFiCardState.WCD_SWITCHED_ON ? TWiFiStateType.WST_WIFI_ON:
                 TWiFiStateType.WST_UNKNOWN);
    }

    private void SetWifiInfo(MsrBase msr,byte numCandidates, int numTotal, long lastScanTime)
    {
        // Any AP counted around means Wi-Fi around.
        TWiFiAroundType type = numTotal>0 ? TWiFiAroundType.WAT_WIFI_AROUND:
                               TWiFiAroundType.WAT_NO_WIFI_AROUND;

        msr.wifiState = ConvertWiFiCardState();
        msr.candidatesWiFi = numCandidates;
        msr.wifiAround = type;

        if(WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr","Set wi-fi info: candidates="+numCandidates + ",wifiAround=" +
                    WfEnumToString.WiFiAroundTypeStr(type)+ ",wifiState=" + WfEnumToString.WiFiStateTypeStr(msr.wifiState));
        }
        // Runs last, after the card state is copied, so a contradiction between the two fields can
        // be resolved.
        ValidateWifiDataConsistency(msr,lastScanTime);
    }

    private int Handle_CALLSBACK  (CellNetworkDecidedByWeFi notif)
    {
        int error = 0;

        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "CellNetworkDecidedByWeFi. decision-counter=" + mIncompleteMeasurements.mCellDecisionCounter);

        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        synchronized(this)
        {
            // Counts cell decisions since the last cell conclusion, which resets it to 0.
            mIncompleteMeasurements.mCellDecisionCounter ++;
            // On the first decision an already connected cell becomes a deliberate cell session.
            if( mIncompleteMeasurements.mCellDecisionCounter == 1 ) {
    // First cell decision: start the cellular measurement if the cell is already connected.
                if( mCellConnected ){
                    mCellMeasurement.SetSessionTypeByConnMode( connMode );
                    OnDeliberateCellConnectionStart();
                }
            }
            else { // Cellular decision is repeated
                // On a repeated decision after a connecting attempt, the Wi-Fi measurement is
                // discarded by a restart.
                if( mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision ){
    // Switch to Wi-Fi measurement.
                    RestartWiFiMeasurement( "No Wi-Fi connection is better than cell", TVirtualSession.VS_NON_VIRTUAL_SESSION );
               }
            }
            // Cleared on every decision, so only an attempt between two decisions counts.
            mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = false;

            StoreTempCell();
            mIncompleteMeasurements.StoreSelf();
        } // synchronized

       // Always 0.
       return error;
    }

    //
    // U T I L I T I E S
    //
    private void StartNoConnMeasurement_CALLSBACK( long timeOfChange_LocalTimeMsSince1970 )
    {
        if ( WfLog.mLevel >= 4 ) WfLog.Debug("BehaviorMgr", "StartNoConnMeasurement");

        BehaviorApProviderDataItf apData = WfBehaveMeta.GetAccessPointData_CALLSBACK( false ); // Return all APs.
        TConnFilter connFilter = apData.GetConnFilter();
        ArrayList<CnrScan> apList = apData.GetApList();
        byte numWiFiCandidates = GetNumWiFiCandidatesInByte( apData );
        int totalApAround = apData.GetTotalApAround();
        CellData cellData = GetCellData_CALLSBACK();
        WimaxData wimaxData = GetWimaxData_CALLSBACK();
        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        byte batteryPercent = (byte)WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        TBatteryChargingState batteryState = WfBehaveMeta.GetBatteryCharge_CALLSBACK();
        synchronized( this ){
            // Starts only when nothing else is measured and Wi-Fi is not connected, so a call
            // while a no-conn measurement runs does nothing. Each new no-conn measurement gets a
            // fresh connection id.
            if( ( ! InNoConnMeasurement() ) && ( ! InCellMeasurement() ) && ( ! InWimaxMeasurement() ) && ( !mWiFiMeasurement.IsConnected() ) ){
    // Currently not connected to any Internet AND not in any other measurement.
                mNoConnMeasurement.SetConnectionId( mPersist.PromoteConnectionId(), TVirtualSession.VS_NON_VIRTUAL_SESSION );

                MsrBase msr = mNoConnMeasurement;
                SetCommonParamsOnSessionStart( timeOfChange_LocalTimeMsSince1970, msr, connFilter, apList, batteryPercent, batteryState, wimaxData );
                mNoConnMeasurement.SetSessionTypeByConnMode( connMode );
                SetWifiInfo( msr, numWiFiCandidates, totalApAround, apData.GetLastWifiScanTime() );
                SetCellData( msr, cellData );

                StoreTempNoConn();
                mIncompleteMeasurements.StoreSelf();
            }
        }
    }

    private void EndNoConnMeasurement( long localTime, int provisionId, int group, int batteryChargePercent )
    {
        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "EndNoConnMeasurement");

        // Without an active no-conn measurement it only warns.
        if( ! InNoConnMeasurement() ){
            if( WfLog.mLevel >= 2 )
                WfLog.Warn("BehaviorMgr", "Trying to conclude no-conn measurement while not in progress. Ignoring.");
        }
        else {
            ConcludeNoConnMeasurement( localTime, provisionId, group, batteryChargePercent, "connected" );
            mIncompleteMeasurements.StoreSelf();
        }
    }

    private void ConcludeNoConnMeasurement( long localTime, int provisionId, int group, int batteryChargePercent, String reason )
    {
        // Duration from the measurement start; e.g. with a 15,000 ms minimum, 10,000 ms is not
        // stored and counts are carried forward, while 20,000 ms is stored.
        long duration = localTime - mNoConnMeasurement.crTmLcl;
        MsrBase msr = mNoConnMeasurement;
        if( duration < mMinSessionMilli ){
    // Too short to be reported: keep its failure counters for the next reported measurement.
            KeepUnreportedFailureCounters( msr );
            if( WfLog.mLevel >= 4 )
                WfLog.Debug("BehaviorMgr", "Conclude no-conn measurement: ignored: duration (" + duration + ") less than allowed minimum (" + mMinSessionMilli + " milli).");
        }
        else {
            AddUnreportedFailureCounters( msr );
            mNoConnMeasurement.provId = provisionId;
            mNoConnMeasurement.group = group;
            mNoConnMeasurement.duration = duration;
            mNoConnMeasurement.wefiVersion = mWefiVersion;
            mNoConnMeasurement.batteryPercentEnd = (byte)batteryChargePercent;
            // Runs after the counts were added, so a dropped list carries its merged counts
            // forward.
            DeleteCnrListIfPreviousBestGradeCnrStillSeen( msr );
            int err = StoreNoConnMeasurement( localTime );
            if( WfLog.mLevel >= 4 )
                WfLog.Debug("BehaviorMgr", "StoreCellMeasurement returned " + err);
        }
        // Restarts whether the measurement was stored or not.
        RestartNoConnMeasurement( reason );
    }

    private void KeepUnreportedFailureCounters( MsrBase msr )
    {
        // Adds each AP's positive counts to the per-BSSID maps; a null list changes nothing.
        ArrayList<CnrScan> apList = msr.apList;
        if( apList != null ){
            int listSize = apList.size();
            for( int i = 0; i < listSize; i++ ){
                CnrScan ap = apList.get( i );
                Bssid bssid = WeFiHesConv.HessianToBssid( ap.getBssid() );
                int connFailureCounter = ap.getNumConnFailure();
                int inetFailureCounter = ap.getNumInetFailure();
                if( connFailureCounter > 0 )
                    UpdateUnreportedCounter( bssid, mUnreportedNumConnFailures, connFailureCounter );
                if( inetFailureCounter > 0 )
                    UpdateUnreportedCounter( bssid, mUnreportedNumInetFailures, inetFailureCounter );
            }
        }
    }

    private void UpdateUnreportedCounter( Bssid bssid, HashMap<Bssid, Integer> unreportedFailureCounters, int counter )
    {
        int numConnFailureVal = 0;
        Integer numConnFailureInt = unreportedFailureCounters.get( bssid );
        if( numConnFailureInt != null )
            numConnFailureVal = numConnFailureInt;
        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "update " + ( unreportedFailureCounters == mUnreportedNumConnFailures ? "conn" : "inet" ) + " fail count: was " + numConnFailureVal + ", now " + ( numConnFailureVal + counter ));
        // Example: 2 already kept plus 3 gives 5.
        numConnFailureVal += counter;
        unreportedFailureCounters.put( bssid, new Integer( numConnFailureVal ) );
    }

    private void AddUnreportedFailureCounters( MsrBase msr )
    {
        // Adds kept counts to matching APs in a stored list, then clears both maps entirely, so
        // counts for BSSIDs absent from the list are dropped. A null list leaves the maps as they
        // are.
        ArrayList<CnrScan> apList = msr.apList;
        if( apList != null ){
            int listSize = apList.size();
            for( int i = 0; i < listSize; i++ ){
                CnrScan ap = apList.get( i );
                Bssid bssid = WeFiHesConv.HessianToBssid( ap.getBssid() );
                ap.setNumConnFailure( ap.getNumConnFailure() + GetUnreportedCounter( bssid, mUnreportedNumConnFailures ) );
                ap.setNumInetFailure( ap.getNumInetFailure() + GetUnreportedCounter( bssid, mUnreportedNumInetFailures ) );
            }
            mUnreportedNumConnFailures.clear();
            mUnreportedNumInetFailures.clear();
        }
    }

    private int GetUnreportedCounter( Bssid bssid, HashMap<Bssid, Integer> unreportedFailureCounters )
    {
        int numConnFailureVal = 0;
        Integer numConnFailureInt = unreportedFailureCounters.get( bssid );
        if( numConnFailureInt != null )
            numConnFailureVal = numConnFailureInt;
        return numConnFailureVal;
    }

    private void ValidateWifiDataConsistency( MsrBase toMeas, long apListTime )
    {
    // Sanity check: if Wi-Fi state is off then Wi-Fi Around must be off too.
        if( ( toMeas.wifiState == TWiFiStateType.WST_WIFI_OFF ) && ( toMeas.wifiAround == TWiFiAroundType.WAT_WIFI_AROUND ) )
        {
            toMeas.wifiState = TWiFiStateType.WST_UNKNOWN;
            toMeas.wifiAround = TWiFiAroundType.WAT_UNKNOWN;
            if ( WfLog.mLevel >= 4 )
                WfLog.Debug("BehaviorMgr", "Wi-Fi card is off but Wi-Fi Around is true - setting both to unknown");

            // Absolute difference; e.g. card change at 100,000 and scan at 135,000 give 35,000 >
            // 30,000, so a developer report is made. Close updates only reset both fields to
            // unknown.
            long updatesTimeDifference = apListTime - mWiFiCardStateChangeLocalTime;
            if( updatesTimeDifference < 0L )
                updatesTimeDifference = -updatesTimeDifference;
            if( updatesTimeDifference > MAX_INTERVAL_BETWEEN_WIFI_SCAN_AND_STATE_UPDATES )
            {
                StringBuilder subject = new StringBuilder( "Wi-Fi card off but AP scan list is non-empty: too much time between card state and scan results updates." );
                StringBuilder details = new StringBuilder( "Update times: card state=" );
                details.append( mWiFiCardStateChangeLocalTime ).append( ", scan aresults=" ).append( apListTime ).append( ", max allowed=" ).append( MAX_INTERVAL_BETWEEN_WIFI_SCAN_AND_STATE_UPDATES );
                if( WfLog.mLevel >= 2 )
                    WfLog.Warn("BehaviorMgr", subject.append( " " ).append( details.toString() ));
                Throwable t = null;
                WfLog.CreateCrashReport( TCrashReportType.CRT_DEVELOPER, subject.toString(), t, details.toString() );
            }
        }
    }

    private void SetCellData( MsrBase aMeas, CellData aData )
    {
        // Null stays null.
        aMeas.cellData =  aData == null ? null : aData;
        }

    private void SetSignalAndGrade( ConnMeasurement conn, CellData cellData, boolean virtualSession )
    {
        // Real sessions only; the grade is narrowed to short.
        if( cellData != null && ! virtualSession ){
            conn.SetStartRssi( cellData.getSignal() );
            conn.connectedGrade = (short)cellData.getQualityGrade();
           }
    }

    private byte GetNumWiFiCandidatesInByte( BehaviorApProviderDataItf apData )
    {
        int num;
        byte ret;

        num = apData.GetNumWiFiCandidates();
        // Negative means unknown and maps to -1; larger counts clamp to 127, the byte maximum,
        // e.g. 200 becomes 127.
        if( num < 0 )
            ret = (byte) -1;
        else {
            if( num > 127 )
                num = 127;
            ret = (byte) num;
        }
        return ret;
    }

    private CellData GetCellData_CALLSBACK()
    {
        WfCellItf cellData = WfBehaveMeta.GetCellData_CALLSBACK();
        CellData ret = WfCellItf2CellData( cellData );
        // The quality grade is added only when cell data exists.
        if( ret != null ){
            int quality = WfBehaveMeta.GetCellQuality_CALLSBACK();
            ret.setQualityGrade( quality );
        }
        return ret;
    }

    private WimaxData GetWimaxData_CALLSBACK()
    {
        WfWimaxItf wimaxData = WfBehaveMeta.GetWimaxData_CALLSBACK();
        WimaxData ret = WfWimaxItf2WimaxData( wimaxData );
        return ret;
    }

    private int GetWimaxRssi_CALLSBACK()
    {
        WfWimaxItf wimaxData = WfBehaveMeta.GetWimaxData_CALLSBACK();
        return wimaxData.GetRssi_dBm();
    }

    private static CellData WfCellItf2CellData( WfCellItf cellItf )
    {
        CellData ret;
        // Converts the interface to the report structure; null in gives null out.
        if( cellItf == null )
            ret = null;
        else {
            ret = new CellData();
            TCellNetworkType networkType = cellItf.GetNetworkType();
            TCellDataState cellDataState;
            if( cellItf.IsDataAvailable() )
                cellDataState = TCellDataState.CLS_CELL_DATA_ENABLED;
            else
                cellDataState = TCellDataState.CLS_CELL_DATA_DISABLED;
            TCellAround around = cellItf.IsCellAround() ? TCellAround.CAS_CELL_AROUND : TCellAround.CAS_NO_CELL_AROUND;
            ret.setApn( cellItf.GetApn() );
            ret.setNetworkType( networkType.FromEnumToInt() );
            ret.setSignal( cellItf.GetRssi_dBm() );
            ret.setCellDataState( (byte)cellDataState.FromEnumToInt() );
            ret.setCellAround( (byte)around.FromEnumToInt() );
            SetCellStationLocation( cellItf, ret );
        }
        return ret;
    }

    private static WimaxData WfWimaxItf2WimaxData( WfWimaxItf wimaxItf )
    {
        WimaxData ret;
        if( wimaxItf == null )
            ret = null;
        else {
            ret = new WimaxData();
            ret.setBsid( wimaxItf.GetBsid() );
            ret.setNap( wimaxItf.GetNap() );
            ret.setNsp( wimaxItf.GetNsp() );
            ret.setWimaxState( (byte)wimaxItf.GetWimaxState().FromEnumToInt() );
        }
        return ret;
    }

    private static void SetCellStationLocation( WfCellItf cellData, CellData toMeasure )
    {
        StringBuilder areaId = new StringBuilder( "" );
        StringBuilder fcnLocationId = new StringBuilder( "" );
        int fcnInfo;

        TCellTech tch = cellData.GetTech();
        // GSM gives PLMN, LAC and CID; CDMA gives SID, NID and BSID in the same three fields;
        // other techs leave the location unset.
        switch( tch ){
        case CTC_GSM:
                fcnInfo = cellData.GetGsmPlmn();            // PLMN
                areaId.append( cellData.GetGsmLac() );        // LAC
                fcnLocationId.append( cellData.GetGsmCid() ); // CID
                break;
        case CTC_CDMA:
                fcnInfo = cellData.GetCdmaSid();            // SID
                areaId.append( cellData.GetCdmaNid() );       // NID
                fcnLocationId.append( cellData.GetCdmaBsid() );// BSID
                break;
        default:
            if( WfLog.mLevel >= 2 )
                WfLog.Warn("BehaviorMgr", "Not setting cell station location param for unknown cell tech: " + tch );
            return;
        }
        SetCellStationLocation( toMeasure, fcnInfo, areaId.toString(), fcnLocationId.toString() );
    }

    private static void SetCellStationLocation( CellData toMeasure, int fcnInfo, String areaId, String fcnLocationId )
{
    toMeasure.setPlmn( fcnInfo );
    toMeasure.setLac( areaId );
    toMeasure.setCellId( fcnLocationId );
}

    private int Handle_CALLSBACK( WimaxNetworkDisconnected notif )
    {
        boolean virtualSession;

        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "WimaxNetworkDisconnected");
        int provId = ProvisionId_CALLSBACK();
        int group = WfBehaveMeta.ActivePackageGroup_CALLSBACK();

        // Virtual only when marked VS_VIRTUAL_SESSION.
        virtualSession = ( notif.VirtualSession() == TVirtualSession.VS_VIRTUAL_SESSION );
        int batteryPercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        synchronized( this ) {
            // The reason is set before concluding so the stored record carries it; traffic is then
            // marked meaningful again and the connected flag cleared.
            mWimaxMeasurement.disconnectReason = (byte) notif.Reason().FromEnumToInt();
            ConcludeWimaxMeasurement(  notif.LocalTimeMsSince1970(), provId, group,  batteryPercent, notif.VirtualSession() );
            mIncompleteMeasurements.mWimaxSession.SetTrafficMakesSense( true );

            mWimaxConnected = false;

            mIncompleteMeasurements.StoreSelf();
        } // synchronized

        // Only real disconnects start no-conn, outside the lock.
        if( ! virtualSession )
        {
                StartNoConnMeasurement_CALLSBACK( notif.LocalTimeMsSince1970() );
        }
        return 0;
    }

    private int Handle_CALLSBACK( CellNetworkDisconnected notif )
    {
        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "CellNetworkDisconnected");

        int provId = ProvisionId_CALLSBACK();
        int group = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        long timeOfChange_LocalTimeMsSince1970 = notif.LocalTimeMsSince1970();
        int batteryPercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        boolean virtualSession = notif.IsVirtualSession();
        // Only real disconnects reach the UXT.
        if( ! virtualSession )
            mUxt.OnCellDisconnected( timeOfChange_LocalTimeMsSince1970 );
        synchronized( this )
        {
             mCellMeasurement.disconnectReason = (byte) notif.Reason().FromEnumToInt();
            LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
            // The sub-technology is set to unknown at the disconnect time before the session's
            // results are copied into cellSubTechDataMap.
            cellSession.SetCellSubtech( TCellSubTech.CST_UNKNOWN, notif.LocalTimeMsSince1970() );
            ConcludeCellMeasurement( notif.LocalTimeMsSince1970(), provId, group, batteryPercent, notif.VirtualSession() );

            cellSession.SetTrafficMakesSense( true );

            mCellConnected = false;
            mIncompleteMeasurements.StoreSelf();
        } // synchronized

        if( ! virtualSession )
        {
            StartNoConnMeasurement_CALLSBACK( timeOfChange_LocalTimeMsSince1970 );
        }
         return 0;
    }

    private int Handle_CALLSBACK( CellTechChanged notif )
    {
        WfCellItf cellData = WfBehaveMeta.GetCellData_CALLSBACK();

        long trafficTimeMsSince1970 = notif.LocalTimeMsSince1970();
        long rxd_byte = notif.Rx();
        long txd_byte = notif.Tx();

        int signal = cellData.GetRssi_dBm();
        TCellTech tech = cellData.GetTech();
        TCellSubTech subTech = cellData.GetSubTech();
        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "CellTechChanged: tch=" + tech + ", sub=" + subTech + ", sig=" + signal + ", rx=" + rxd_byte + ", tx=" + txd_byte + ", time=" + trafficTimeMsSince1970 );

        // The UXT is told before locking, even when no cell measurement is active.
        mUxt.OnCellTechChange( cellData, 0, rxd_byte, txd_byte, trafficTimeMsSince1970 );

        int error = 0;
        synchronized( this )
        {
            // Only during a cell measurement. If the traffic update is rejected (code 1), the tech
            // change is not recorded and that code is returned.
            if( InCellMeasurement() )
            {
        // Account the traffic up to now first and only then record the tech change.
                error = HandleTrafficCell( trafficTimeMsSince1970, rxd_byte, txd_byte );
                if( error != 0 ){
                    if( WfLog.mLevel >= 4 )
                        WfLog.Debug("BehaviorMgr", "CellTechChanged: aborted. HandleTrafficCell returned " + error );
                    return error;
                }
                LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
                // The new sub-technology takes effect at the change time with the totals just
                // accounted.
                cellSession.SetCellSubtech( subTech, trafficTimeMsSince1970 );
                cellSession.SetTotalAndThroughput( trafficTimeMsSince1970, rxd_byte, txd_byte );
                mCellMeasurement.OnCellTechChanged( tech, subTech, signal );
            }
             }
        return error;
    }

    private void OnDeliberateCellConnectionStart()
    {
        // Marks internet as found on cell and persists the cell measurement and state.
        mIncompleteMeasurements.mWeFiState    = TWeFiState.EInternetFoundOnCell;
        StoreTempCell();
        mIncompleteMeasurements.StoreSelf();
    }

    private void OnWimaxConnectionStart( TConnMode connMode )
    {
        mWimaxMeasurement.SetSessionTypeByConnMode( connMode );
        mIncompleteMeasurements.mWeFiState    = TWeFiState.EInternetFoundOnWimax;
        StoreTempWimax();
        mIncompleteMeasurements.StoreSelf();
    }

	private int Handle_CALLSBACK(TopologySucceeded notif) {

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", "Topology succeeded");

		// Checked before locking so the provider is called only when cell or Wi-Fi is measured;
		// inside the lock WiMAX is refreshed too if active.
		if (InCellMeasurement() || InWifiMeasurement()) {
			BehaviorApProviderDataItf data = WfBehaveMeta
					.GetAccessPointData_CALLSBACK(false);
			ArrayList<CnrScan> scanList = data.GetApList();

			synchronized (this) {
				MsrBase msr = null;

				if (InCellMeasurement()) {
					msr = mCellMeasurement;
					UpdateAccessPoints(msr, scanList);
					StoreTempCell();
				}
				if (InWimaxMeasurement()) {
					msr = mWimaxMeasurement;
					UpdateAccessPoints(msr, scanList);
					StoreTempWimax();
				}
				if (InWifiMeasurement()) {
					msr = mWiFiMeasurement;
					UpdateAccessPoints(msr, scanList);
					StoreTempWiFi();
				}
			}
		}

		return 0;
	}

	// ---------------------------------------------------------

	private ConnMeasurement ConnMeasurementByConnType(TConnType connType) {
		ConnMeasurement conn = null;

		switch (connType) {
		case CNT_WIFI:
			conn = mWiFiMeasurement;
			break;
		case CNT_CELL:
			conn = mCellMeasurement;
			break;
		case CNT_WIMAX:
			conn = mWimaxMeasurement;
			break;
		default:
			conn = null;
			break;
		}

		return conn;
	}

	private int Handle(Latency notif) {
		TConnType connType = notif.ConnType();
		long lat = notif.MilliSeconds();

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("Latency: connType=")
							.append(WfEnumToString.ConnTypeStr(connType))
							.append(", milli=").append(notif.MilliSeconds()));
		synchronized (this) {
			// Latencies that do not fit into 31 bits are stored as -1
			int latency;
			// The mask keeps bit 31 and above; zero means the value fits an int. E.g.
			// 5,000,000,000 and any negative value become -1.
			long HighWordLatency = lat & (~((long) 0x7fffffff));
			if (0 == HighWordLatency) {
				latency = (int) lat;
			} else {
				latency = -1;
			}
			// LAN or other types have no measurement: -1.
			ConnMeasurement conn = ConnMeasurementByConnType(connType);
			if (null == conn) {
				// MUST not happen
				if (WfLog.mLevel >= 1)
					WfLog.Err("BehaviorMgr",
							new StringBuilder(
									"Cannot handle latency for connection type ")
									.append(WfEnumToString.ConnTypeStr(connType)));
				return -1;
			}
			LayerTwoConn layerTwoSession = mIncompleteMeasurements
					.SessionByConnType(connType);
			if (null != layerTwoSession) {
				boolean noError = true;
				if (InConnMeasurement(conn)) {

					// Only the first latency is kept in the measurement
					boolean toStore = false;

					// Only the first latency is stored in the measurement; every latency, first
					// included, feeds the session average if the temp write succeeded.
					if (-1 == conn.latency) {
						conn.latency = latency;
						toStore = true;
					}

					if (toStore) {
						if (0 != mIncompleteMeasurements
								.StoreTempByConnType(conn, connType))
							noError = false;
					}
					if (noError) {
						layerTwoSession.AddLatencyToAverage(latency);
						return 0;
					} else if (WfLog.mLevel >= 4) {
						WfLog.Debug("BehaviorMgr",
								new StringBuilder(
										"Storing temp measurements failed for connection type ")
										.append(WfEnumToString
												.ConnTypeStr(connType)));
					}

				} else {
					if (WfLog.mLevel >= 4) {
						WfLog.Debug("BehaviorMgr",
								new StringBuilder(
										"Received latency for unconnected ")
										.append(WfEnumToString
												.ConnTypeStr(connType))
										.append(" connection. Ignored."));
					}
				}
			} else {
				if (WfLog.mLevel >= 4) {
					WfLog.Debug("BehaviorMgr",
							new StringBuilder(
									"No temp measurements for connection type ")
									.append(WfEnumToString
											.ConnTypeStr(connType)));
				}
			}
		}

		// -1 for every path that did not add to the average.
		return -1;
	}

	private void PerformWifiVirtualDisconnectionAndConnection_CALLSBACK(
			long localTime, TDisconnectReason reason) {
		// Values are captured before the disconnect, which restarts the measurement.
		LayerTwoConn wifiSession = mIncompleteMeasurements.mWiFiSession;
		LayerTwoConn wefiSession = mIncompleteMeasurements.mWeFiOwnTraffic;
		Traffic wifiTraffic = wifiSession.GetTotal();
		Traffic wefiTraffic = wefiSession.GetTotal();

		long cnr = mWiFiMeasurement.GetCnr();
		Bssid bssid = mWiFiMeasurement.GetBssid();
		Ssid ssid = mWiFiMeasurement.GetSsid();
		int rssi = mWiFiMeasurement.startRssi;
		TProfileStatus profileStatus = mWiFiMeasurement.ProfileStatus();
		ConnMeasurement conn = mWiFiMeasurement;
		boolean connectedToTheInternet = conn.InetConnected();

		// 1. perform virtual disconnection
		WiFiNetworkDisconnected notif = new WiFiNetworkDisconnected(localTime,
				reason);
		notif.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		// Goes through the normal disconnect handler; being virtual, it starts no no-conn
		// measurement.
		Handle_CALLSBACK(notif);

		// Reconnects only sessions marked internet-connected, at the same time, with the captured
		// totals as the new baseline.
		if (connectedToTheInternet) {
			// 2. perform virtual connection
			NaiveAccessPoint accessPoint = NaiveAccessPoint.Create(bssid, cnr,
					ssid, TEncMode.ENC_UNKNOWN, rssi, profileStatus);
			AccessPointItf ap = accessPoint;
			HandleWiFiNetworkConnected_CALLSBACK(localTime, ap,
					wifiTraffic, wefiTraffic, TVirtualSession.VS_VIRTUAL_SESSION);
		}
	}

	private void PerformCellVirtualDisconnectionAndConnection_CALLSBACK(
			long localTime, TDisconnectReason reason) {
		// Cell splits always reconnect, passing the cell and own totals as the new baseline.
		LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
		LayerTwoConn wefiSession = mIncompleteMeasurements.mWeFiOwnTraffic;
		Traffic wefiTraffic = wefiSession.GetTotal();
		Traffic cellTraffic = cellSession.GetTotal();
		long rx = cellTraffic.mRx;
		long tx = cellTraffic.mTx;

		// 1. perform virtual disconnection
		CellNetworkDisconnected notif1 = new CellNetworkDisconnected(localTime,
				reason);
		notif1.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif1);

		// 2. perform virtual connection
		CellNetworkConnected notif2 = new CellNetworkConnected(localTime, rx,
				tx, wefiTraffic.mRx, wefiTraffic.mTx);
		notif2.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif2);
	}

	private void PerformWimaxVirtualDisconnectionAndConnection_CALLSBACK(
			long localTime, TDisconnectReason reason) {
		// WiMAX splits follow the same disconnect-then-reconnect pattern as cell.
		LayerTwoConn wimaxSession = mIncompleteMeasurements.mWimaxSession;
		LayerTwoConn wefiSession = mIncompleteMeasurements.mWeFiOwnTraffic;
		Traffic wefiTraffic = wefiSession.GetTotal();
		Traffic wimaxTraffic = wimaxSession.GetTotal();
		long rx = wimaxTraffic.mRx;
		long tx = wimaxTraffic.mTx;

		// 1. perform virtual disconnection
		WimaxNetworkDisconnected notif1 = new WimaxNetworkDisconnected(
				localTime, reason);
		notif1.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif1);

		// 2. perform virtual connection
		WimaxNetworkConnected notif2 = new WimaxNetworkConnected(localTime, rx,
				tx, wefiTraffic.mRx, wefiTraffic.mTx);
		notif2.SetVirtualSession(TVirtualSession.VS_VIRTUAL_SESSION);
		Handle_CALLSBACK(notif2);
	}

	// -------------------------------------------------

	private int Handle(FavoriteSpotPopup notif) {
		long cnr = notif.GetCnr();
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
		String bssidString;
		// A missing BSSID or SSID becomes WfStringUtils.NullString().
		if (null != bssid) {
			bssidString = bssid.toStringNoSep();
		} else {
			bssidString = WfStringUtils.NullString();
		}

		String ssidString;
		if (null != ssid) {
			ssidString = ssid.toString();
		} else {
			ssidString = WfStringUtils.NullString();
		}

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr", new StringBuilder("FavoriteSpotPopup: cnr=")
					.append(cnr).append(",").append(bssidString).append(",")
					.append(ssidString));

		synchronized (this) {
			InitEvent(notif, TRecType.RTP_USER_FAVORITE_SPOT_POPUP);
			mEvent.cnr = cnr;
			mEvent.strParam1 = bssidString;
			mEvent.ssid = ssidString;
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(WeFiAttemptToTurnWiFiOn notif) {
		int reason = notif.ReasonBitField();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder(
							"WeFiAttemptToTurnWiFiOn: reason=")
							.append(Integer.toHexString(reason)));
		synchronized (this) {
			InitEvent(notif, TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_ON);
			// The reason bitfield is stored unchanged in intParam1.
			mEvent.intParam1 = reason;
			StoreEvent(notif);
		}
		return 0;
	}

	private void LogNotificationClicked(NotificationClicked notif) {
		if (WfLog.mLevel >= 4) {
			StringBuilder str = new StringBuilder("NotificationClicked: ");
			str.append("type=").append(notif.GetNotifClickType());

			LogCnrEventBase(str, notif);
		}
	}

	private int Handle(NotificationClicked notif) {
		LogNotificationClicked(notif);

		synchronized (this) {
			TNotifClickType notifType = notif.GetNotifClickType();

			InitEvent(notif, TRecType.RTP_NOTIFICATION_CLICKED);
			SetCnrEvent(notif);

			// The click type goes into intParam1, after SetCnrEvent filled cnr, BSSID and SSID.
			mEvent.intParam1 = notifType.FromEnumToInt();
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(ProfileChange notif) {
		TRecType recType = notif.RecType();
		long cnr = notif.GetCnr();
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
		TProfileCreator creator = notif.GetCreator();
		TEncMode encMode = notif.GetEncMode();
		long connectionId = notif.GetConnectionId();

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("ProfileChange: type=").append(recType)
							.append(",cnr=").append(cnr).append(",bssid=")
							.append(bssid == null ? "null" : bssid.toString())
							.append(",ssid=")
							.append(ssid == null ? "null" : ssid.toString())
							.append(",creator=").append(creator)
							.append(",connId=").append(connectionId));

		synchronized (this) {
			// The record type comes from the notification; encryption goes to intParam1, the
			// creator to failReason, and the notification's connection id replaces the one
			// InitEvent set.
			InitEvent(notif, recType);
			mEvent.cnr = cnr;
			mEvent.intParam1 = encMode.FromEnumToInt();
			mEvent.failReason = creator.FromEnumToInt();
			mEvent.connectionId = connectionId;
			if (null != ssid)
				mEvent.ssid = ssid.toString();
			if (null != bssid)
				mEvent.strParam1 = bssid.toStringNoSep();

			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(WeFiAttemptToTurnWiFiOff notif) {
		int reason = notif.ReasonBitField();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder(
							"WeFiAttemptToTurnWiFiOff: reason=")
							.append(Integer.toHexString(reason)));
		synchronized (this) {
			InitEvent(notif, TRecType.RTP_WEFI_ATTEMPTED_TO_TURN_WIFI_OFF);
			mEvent.intParam1 = reason;
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(TrafficLimitExceeded notif) {
		TTrafficLimit limitType = notif.GetLimitType();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("TrafficLimitExceeded: type=")
							.append(limitType.FromEnumToInt()));
		synchronized (this) {
			InitEvent(notif, TRecType.RTP_TRAFFIC_LIMIT_EXCEEDED);
			mEvent.intParam1 = limitType.FromEnumToInt();
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(UxtMeasurementsDeleted notif) {
		TUxtDeleteReason deleteReason = notif.GetDeleteReason();
		int deletedFileCount = notif.GetdeletedFileCount();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("UxtMeasurementsDeleted: reason=")
							.append(deleteReason.FromEnumToInt())
							.append(", count=").append(deletedFileCount));
		synchronized (this) {
			InitEvent(notif, TRecType.RTP_UXT_MEASUREMENTS_DELETED);
			mEvent.intParam1 = deleteReason.FromEnumToInt();
			// failReason carries the deleted file count.
			mEvent.failReason = deletedFileCount;
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(OpnLoginSuccessful notif) {
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
		String bssidString;
		if (null != bssid) {
			bssidString = bssid.toStringNoSep();
		} else {
			bssidString = WfStringUtils.NullString();
		}

		String ssidString;
		if (null != ssid) {
			ssidString = ssid.toString();
		} else {
			ssidString = WfStringUtils.NullString();
		}

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("OpnLoginSuccessful: bssid=")
							.append(bssidString).append(",ssid=")
							.append(ssidString));

		synchronized (this) {
			InitEvent(notif, TRecType.RTP_SUCCESSFUL_LOGIN_TO_OPN);
			mEvent.strParam1 = bssidString;
			mEvent.ssid = ssidString;
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(OpnConnectFailed notif) {
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
		int wisprStatus = notif.GetWisprStatus();
		TOpnConnectFailReason failReason = notif.GetFailReason();

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("OpnConnectFailed: bssid=")
							.append(bssid.toString()).append(",ssid=")
							.append(ssid.toString()).append(",wispr=")
							.append(wisprStatus).append(",reason=")
							.append(failReason.FromEnumToInt()));

		synchronized (this) {
			InitEvent(notif, TRecType.RTP_FAILED_TO_CONNECT_TO_OPN);
			// The BSSID is stored without separators; the wispr status goes to intParam1.
			mEvent.strParam1 = bssid.toStringNoSep();
			mEvent.ssid = ssid.toString();
			mEvent.intParam1 = wisprStatus;
			mEvent.failReason = failReason.FromEnumToInt();
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(UgmSelection notif) {
		Ssid ssid = notif.GetSsid();
		long cnr = notif.Cnr();
		TUgmType ugmType = notif.UgmType();

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("UgmSelection: ssid=")
							.append(ssid.toString()).append(",cnr=")
							.append(cnr).append(",type=").append(ugmType));

		synchronized (this) {
			InitEvent(notif, TRecType.RTP_CLIENT_UGM_SELECTION);
			mEvent.ssid = ssid.toString();
			mEvent.cnr = cnr;
			mEvent.intParam1 = ugmType.FromEnumToInt();
			StoreEvent(notif);
		}
		return 0;
	}

	private int Handle(ServerTalkStatus notif) {
		TServerTalkStatus status = notif.Status();
		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("ServerTalkStatus: status=")
							.append(WfEnumToString.ServerTalkStatusStr(status)));

		synchronized (this) {
			UpdateServerTalkStatus(status);
		}

		return 0;
	}

	private int Handle(WimaxRssiChanged notif) {
		int rssi = notif.GetRssi_dBm();

		if (WfLog.mLevel >= 4)
			WfLog.Debug("BehaviorMgr",
					new StringBuilder("WimaxRssiChanged: rssi=").append(rssi));

		synchronized (this) {
			HandleWimaxRssiChanged(rssi);
		}

		return 0;
	}

	private int Handle(CustomCounterOperation notif) {
		long localTime = notif.LocalTimeMsSince1970();
		String organizationId = notif.GetOrganizationKey();
		String counterName = notif.GetCounterName();
		TCounterOperation operation = notif.GetOperation();
		long valueDiff = notif.GetValue();

		// Not locked and no event stored: the UXT computes the new value, which is written back
		// into the notification for the caller.
		long newValue = mUxt.OnCustomCounterOperation(localTime, organizationId,
				counterName, operation, valueDiff);

		// The resulting counter value is handed back through the notification
		CustomCounterOperation nonConstNotif = notif;
		nonConstNotif.SetUpdatedValue(newValue);

		return 0;
	}

	private int Handle(WifiRssiChanged notif) {
		long localTime = notif.LocalTimeMsSince1970();
		int rssi = notif.GetRssi_dBm();

		if (WfLog.mLevel >= 5)
			WfLog.Noise("BehaviorMgr",
					new StringBuilder("WifiRssiChanged: rssi=").append(rssi));

		synchronized (this) {
			HandleWifiRssiChanged(localTime, rssi);
		}

		return 0;
	}
    /* Handle Cell RSSI notification */
    private int Handle(CellRssiChanged notif)
    {
        long   localTime = notif.LocalTimeMsSince1970();
        int    rssi = notif.GetRssi_dBm();
        if (WfLog.mLevel >= 5)
        {
            WfLog.Noise("BehaviorMgr", "CellRssiChanged: rssi=" + rssi);
        }
        synchronized (this)
        {
            HandleCellRssiChanged(localTime , rssi);
            return 0;
        }
    }
    private void UpdateServerTalkStatus(TServerTalkStatus status)
    {
        // Uses the first active measurement in the order Wi-Fi, cell, WiMAX.
        ConnMeasurement    conn = null;
        /* Find the current measurement */
        if (InWifiMeasurement())
        {
            conn = mWiFiMeasurement;
        }
        else if (InCellMeasurement())
        {
            conn = mCellMeasurement;
        }
        else if (InWimaxMeasurement())
        {
            conn = mWimaxMeasurement;
        }
        if (conn != null)
        {
            /* Found a measurement */
            if (status.FromEnumToInt() > conn.serverTalkStatus.FromEnumToInt())
            {
                // The status only rises during a measurement; a lower enum value never replaces a
                // higher one.
                conn.serverTalkStatus = status;
            }
        }
    }

    private void HandleCellRssiChanged(long localTime , int rssi)
    {
        if (InCellMeasurement())
        {
            // RSSI narrowed to a byte for the UXT.
            mCellMeasurement.SetCurrentRssi(rssi);
            mUxt.OnCellRssiChanged(localTime, (byte)rssi);
        }
    }
    private void HandleWimaxRssiChanged(int rssi)
    {
        if (InWimaxMeasurement())
        {
            mWimaxMeasurement.SetCurrentRssi(rssi);
        }
    }
    private void HandleWifiRssiChanged(long localTime , int rssi)
    {
        // Outside a Wi-Fi measurement only a warning is logged.
        if (InWifiMeasurement())
        {
            mWiFiMeasurement.SetCurrentRssi(rssi);
            mUxt.OnWifiRssiChanged(localTime, (byte)rssi);
        }
        else
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Got RSSI change notification while Wi-Fi was not reported as connected");
            }
        }
    }
    private void InitEvent(BaseNotif notif, TRecType recType)
    {
        InitEvent(notif.LocalTimeMsSince1970(), recType);
    }
    /* Reset the current event with the given local time and record type */
    private void InitEvent(long localTime, TRecType recType)
    {
        /* Compute server time, if the server time is known */
        long   serverTime = 0;
        // Server time is 0 when unknown, unlike measurements, which use -1.
        if (mPersist.getServerMs() > 0)
        {
            serverTime = localTime - mPersist.LocalMinusServer();
        }
        // Reset also stamps the version and the current connection id.
        mEvent.Reset(localTime, serverTime, recType, mWefiVersion, GetConnectionId());
    }
    private int StoreEvent(BaseNotif notif)
    {
        return StoreEvent(notif.LocalTimeMsSince1970());
    }
    /*
    If sending a report, add the event to pending items list. Otherwise, add it to the storage.
    Before storing or queuing the event, make sure we don't exceed the max number of items
    */
    private int            StoreEvent(long localTime)
    {
        final int    fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        int    err = 0;
        // Counts read under the caller's lock.
        int    numStorage = mStorage.NumItems();
        int    numPending = mPendingItems.NumItems();
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Storing event: evTmLcl=" + mEvent.evTmLcl + ",connId=" + mEvent.connectionId + ",recType=" + mEvent.recType + ",cnr=" + mEvent.cnr + ",ssid=" + S(mEvent.ssid) + ",duration=" + mEvent.duration + ",int1=" + mEvent.intParam1 + ",str1=" + mEvent.strParam1 + ",fail=" + mEvent.failReason + ",storage=" + numStorage + ",pending=" + numPending);
        }
        // With exactly one slot left only a limit-exceeded event may take it; any other event
        // triggers OnFileLimitExceeded and is dropped with 0 returned, e.g. max 300 and 299 items.
        if (numStorage + numPending == mMaxItems - fileLimitMargin)
        {
            /* We have only one item left - that's for the "limit exceeded" event */
            if (mEvent.recType != TRecType.RTP_FILE_LIMIT_EXCEEDED.FromEnumToInt())
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "Cannot store event, limit exceeded. Creating limit exceeding event");
                }
                OnFileLimitExceeded(localTime);
                return err;
            }
        }
        else if (numStorage + numPending >= mMaxItems)
        {
            // At or over the limit the event is dropped; 0 is still returned.
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store event, limit exceeded");
            }
            return err;
        }
        // During a report the event is queued; otherwise it is written in its own transaction.
        if (mSendingReport)
        {
            err = mPendingItems.Add(mEvent);
        }
        else
        {
            err = AddEventToStorage();
        }
        if (err == 0)
        {
            /*  Notify observer */
            PushObserverItem(mSendingReport);
        }
        else
        {
            if (WfLog.mLevel >= 1)
            {
                WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store an") + " event: " + err);
            }
        }
        return err;
    }
    private int    AddEventToStorage()
    {
        // One transaction per event; a failed add is rolled back.
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mEvent);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }

    /*  Conclude Wi-Fi measurement and add it to the pending queue or to the storage */
    private void   ConcludeWiFiMeasurement(long localTime, boolean computeDuration, int provisionId, int group, int batteryChargePercent)
    {
        // Traffic, own traffic and latency are concluded first, even for ignored sessions, so
        // their counters start fresh for the next session.
        ConcludeWiFiTraffic();
        boolean   externalSession = false;
        // Sessions not decided by the engine are never stored.
        if (mWiFiMeasurement.sessType == TSessType.TST_NOT_DECIDED_BY_WEFI)
        {
            externalSession = true;
        }
        boolean   inWifiMeasurement = InWifiMeasurement();
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Conclude Wi-Fi: start=" + mWiFiMeasurement.crTmLcl + ",type=" + mWiFiMeasurement.sessType +
            ",wefi started=" + mWeFiStarted + ",compute=" + computeDuration + ",ignore=" + mWiFiMeasurement.ignoreThis);
        }
        if (inWifiMeasurement)
        {
            if (externalSession)
            {
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "Ignoring external session measurement");
                }
                mWiFiMeasurement.ignoreThis = true;
            }
            // ignoreThis is consumed here: cleared, so it affects only this conclusion.
            if (mWiFiMeasurement.ignoreThis)
            {
                mWiFiMeasurement.ignoreThis = false;
            }
            else
            {
                /* Report unreported session-failures. */
                MsrBase   msr = mWiFiMeasurement;
                AddUnreportedFailureCounters(msr);
                /* Set the provision-Id */
                mWiFiMeasurement.provId = provisionId;
                /* Set measurement group */
                mWiFiMeasurement.group = group;
                // Without computeDuration the duration keeps its current value. Unlike cell and
                // WiMAX, Wi-Fi has no minimum-duration filter and keeps its AP list.
                if (inWifiMeasurement && computeDuration)
                {
                    mWiFiMeasurement.duration = localTime - mWiFiMeasurement.crTmLcl;
                }
                /* Get the total traffic in the current measurement */
                Traffic   total = new Traffic(mWiFiMeasurement.rx, mWiFiMeasurement.tx);
                /* Report the measurement to the persistent parameters */
                mPersist.ReportSessionWiFi(total, mWiFiMeasurement.duration, mWiFiMeasurement.bw);
                if (WfLog.mLevel >= 4)
                {
                    ConcludeWiFiMeasurementLog();
                }
                mWiFiMeasurement.wefiVersion = mWefiVersion;
                mWiFiMeasurement.batteryPercentEnd = (byte)batteryChargePercent;
                /* Find best-Grade CNRs */
                FindBestGradeCnrs(mWiFiMeasurement);
                /* Queue or store the measurement */
                int    err = StoreWiFiMeasurement(localTime);
                if (WfLog.mLevel >= 4)
                {
                    WfLog.Debug("BehaviorMgr", "StoreMeasurement returned " + err);
                }
            }
        }
        else
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Trying to conclude a Wi-Fi measurement when Wi-Fi measurement was not started. Ignoring.");
            }
        }
    }
    private void   ConcludeWiFiTraffic()
    {
        LayerTwoConn   wifiSession = mIncompleteMeasurements.mWiFiSession;
        ConnMeasurement   msr = mWiFiMeasurement;
        // Counters only when meaningful; otherwise rx and tx keep their current values and
        // throughput and cost are not computed.
        if (wifiSession.TrafficMakesSense())
        {
            Traffic   wifiNotSentYet = wifiSession.NotSentYet();
            mWiFiMeasurement.rx = wifiNotSentYet.mRx;
            mWiFiMeasurement.tx = wifiNotSentYet.mTx;
            /* Store throughput information */
            GetThroughputMeasurementsAndResetCounters(msr, wifiSession);
            /* Calculate capex & opex-based traffic cost */
            CalculateCost(msr);
        }
        /* Conclude WeFi own traffic */
        ConcludeWeFiOwnTraffic(msr);
        ConcludeAverageLatency(msr , wifiSession , TConnType.CNT_WIFI);
    }

    private void       CalculateThroughput(ConnMeasurement msr, LayerTwoConn session)
    {
        msr.maxRxThrpt  = session.SessionMaxRxThrpt();
        msr.maxTxThrpt  = session.SessionMaxTxThrpt();
        msr.wAvgRxThrpt = session.SessionWAvgRxThrpt();
        msr.wAvgTxThrpt = session.SessionWAvgTxThrpt();
    }
    private void   GetThroughputMeasurementsAndResetCounters(ConnMeasurement msr , LayerTwoConn session)
    {
        // Cleared after copying so the next session starts with empty throughput statistics.
        CalculateThroughput(msr, session);
        session.ClearThroughput();
    }
    private void   CalculateCost(ConnMeasurement msr)
    {
        // Cost is the rate per byte times total bytes; e.g. capex 0.5 with rx 1,000 and tx 200
        // gives 600.
        long   traffic = msr.rx + msr.tx;
        msr.capexTrafficCost = msr.mCapex * traffic;
        msr.opexTrafficCost = msr.mOpex * traffic;
    }

    /* Mark all counters as sent, mark the traffic as making sense and clear the throughput counters */
    private void                    ZeroWiFiTraffic()
    {
        LayerTwoConn   wifiSession = mIncompleteMeasurements.mWiFiSession;
        wifiSession.MarkAllAsSent();
        wifiSession.SetTrafficMakesSense(true);
        wifiSession.ClearThroughput();
    }
    /* LOG WiFi Measurement */
    private void ConcludeWiFiMeasurementLog()
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "ConcludeMeasurement: ignore=" + mWiFiMeasurement.ignoreThis + ", sessType=" + mWiFiMeasurement.sessType + ", t=" + mWiFiMeasurement.crTmLcl);
        }
        LogMeasurementTraffic("WiFi", mIncompleteMeasurements.mWiFiSession);
    }
    private static void   LogMeasurementTraffic(String title, LayerTwoConn session)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", title + ": ");
        }
        Traffic   notSentYet = session.NotSentYet();
        // The report value is a copy equal to the unsent traffic.
        Traffic   report = new Traffic(notSentYet);
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", LogTraffic("  Total  ", session.GetTotal()));
        }
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", LogTraffic("  NotSent", notSentYet));
        }
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", LogTraffic("  Report ", report));
        }
    }
    private static String LogTraffic(String title, Traffic traffic)
    {
        return LogTrafficAndOtherInfo(title, traffic, "");
    }
    private static String LogTrafficAndOtherInfo(String title, Traffic traffic, String otherInfo)
    {
        StringBuilder   sb = new StringBuilder(title);

        sb.append(" Rx=");
        sb.append(traffic.mRx);
        sb.append(", Tx=");
        sb.append(traffic.mTx);
        sb.append(otherInfo);
        return sb.toString();
    }

    private void   ConcludeMeasurementLog(ConnMeasurement conn, LayerTwoConn session, TConnType connType)
    {
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Conclude " + TConnTypeStr(connType) + " measurement: ignore=" + conn.ignoreThis + ", t=" + conn.crTmLcl);
        }
        LogMeasurementTraffic(TConnTypeStr(connType) , session);
    }

    /* Returns the id of the provisioning cache file with the newest server timestamp, or -1 */
    private int ProvisionId_CALLSBACK()
    {
        // Picks the "PROV" cache file with the newest server timestamp; ties keep the first, and
        // no files gives -1. Called without the lock.
        int   fileId = -1;
        long   timestamp = -1;
        ArrayList<BehaviorCacheFileDataItf>   lst = WfBehaveMeta.GetCacheFiles_CALLSBACK("PROV");
        if (lst != null)
        {
            int   size=lst.size();
            for (int i = 0; i < size; i++)
            {
                BehaviorCacheFileDataItf   item = lst.get(i);
                long   itemTimestamp = item.GetServerTimestamp();
                if (itemTimestamp > timestamp)
                {
                    timestamp = itemTimestamp;
                    fileId = item.GetFileId();
                }
            }
        }
        return fileId;
    }
    /* StoreWiFiMeasurement - If sending a report, add the Wi-Fi measurement to the pending items list.
    Otherwise, add it to the storage. */
    private int             StoreWiFiMeasurement(long localTime)
    {
        int    err = 0;
        final int   fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Store Wi-Fi measurement: connId=" + mWiFiMeasurement.connectionId + ", parConnId=" + mWiFiMeasurement.parentConnId + ", report= " + mSendingReport + ", numStore= " + mStorage.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
        // At or above max minus 1 items the measurement is not stored; exactly max minus 1
        // triggers limit handling, more only warns. E.g. max 300: 299 triggers, 300 warns. 0 is
        // returned in both cases.
        int   numItems = mStorage.NumItems() + mPendingItems.NumItems();
        if (numItems >= mMaxItems - fileLimitMargin)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - fileLimitMargin)
            {
                OnFileLimitExceeded(localTime);
            }
        }
        else
        {
            if (mSendingReport)
            {
                err = mPendingItems.Add(mWiFiMeasurement);
            }
            else
            {
                err = AddWiFiMeasurementToStorage();
            }
            if (err == 0)
            {
                /*  Notify observer */
                PushObserverItem(mSendingReport);
            }
            else
            {
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " Wi-Fi measurement: " + err);
                }
            }
        }
        return err;
    }

    private int    AddWiFiMeasurementToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mWiFiMeasurement);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }
    /*
    * Remember when the limit was first exceeded and, when not sending a report, purge the stored data
    * and add the "limit exceeded" and "limit recover" events.
    */
    private void           OnFileLimitExceeded(long localTime)
    {
        if (WfLog.mLevel >= 2)
        {
            WfLog.Warn("BehaviorMgr", "File limit exceeded. While-sending=" + mSendingReport + ",storage=" + mStorage.NumItems() + ",pending=" + mPendingItems.NumItems());
        }
        // Only the first exceed time is kept until a recover event clears it.
        if (mPersist.getLastLimitExceededMs() == 0)
        {
            mPersist.setLastLimitExceededMs(localTime);
        }
        boolean   purgeSuccess = false;
        if (!mSendingReport)
        {
            /* The data is not purged while sending a report */
            try
            {
                mStorage.PurgeData();
                purgeSuccess = true;
            }
            catch (IOException e)
            {
                if (WfLog.mLevel >= 2)
                {
                    WfLog.Warn("BehaviorMgr", "OnFileLimitExceeded: Failed to purge data: " + e.toString());
                }
            }
        }
        // After a purge storage is empty, so both events fit; during a report nothing more happens
        // and report-done stores them later.
        if (purgeSuccess)
        {
            CreateLimitExceededEvent(mPersist.getLastLimitExceededMs());
            /* Add a "LimitRecover" event */
            CreateLimitRecoverEvent(localTime);
        }
    }

    private int   StoreCellMeasurement(long localTime)
    {
        int    err = 0;
        final int   fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Store cell measurement: connId=" + mCellMeasurement.connectionId + ", parConnId=" + mCellMeasurement.parentConnId + ", report= " + mSendingReport + ", numStore= " + mStorage.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
        // Same limit rules as the Wi-Fi store.
        int   numItems = mStorage.NumItems() + mPendingItems.NumItems();
        if (numItems >= mMaxItems - fileLimitMargin)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store cell measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - fileLimitMargin)
            {
                OnFileLimitExceeded(localTime);
            }
        }
        else
        {
            if (mSendingReport)
            {
                err = mPendingItems.Add(mCellMeasurement);
            }
            else
            {
                err = AddCellMeasurementToStorage();
            }
            if (err == 0)
            {
                /*  Notify observer */
                PushObserverItem(mSendingReport);
            }
            else
            {
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " cell measurement: " + err);
                }
            }
        }
        return err;
    }
    private int    AddCellMeasurementToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mCellMeasurement);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }
    private int    StoreWimaxMeasurement(long localTime)
    {
        int    err = 0;
        final int   fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Store WiMAX measurement: connId=" + mWimaxMeasurement.connectionId + ", parConnId=" + mWimaxMeasurement.parentConnId + ", report= " + mSendingReport + ", numStore= " + mStorage.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
        // Same limit rules as the Wi-Fi store.
        int   numItems = mStorage.NumItems() + mPendingItems.NumItems();
        if (numItems >= mMaxItems - fileLimitMargin)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store cell measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - fileLimitMargin)
            {
                OnFileLimitExceeded(localTime);
            }
        }
        else
        {
            if (mSendingReport)
            {
                err = mPendingItems.Add(mWimaxMeasurement);
            }
            else
            {
                err = AddWimaxMeasurementToStorage();
            }
            if (err == 0)
            {
                /*  Notify observer */
                PushObserverItem(mSendingReport);
            }
            else
            {
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " WiMAX measurement: " + err);
                }
            }
        }
        return err;
    }
    private int    AddWimaxMeasurementToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mWimaxMeasurement);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }
    private int    StoreNoConnMeasurement(long localTime)
    {
        int    err = 0;
        final int   fileLimitMargin = 1; /* Room for that last "limit exceeded" event */
        if (WfLog.mLevel >= 4)
        {
            WfLog.Debug("BehaviorMgr", "Store no-conn measurement: connId=" + mNoConnMeasurement.connectionId + ", parConnId=" + mNoConnMeasurement.parentConnId + ", numStore= " + mStorage.NumItems() + ", numPending=" + mPendingItems.NumItems() + ", max=" + mMaxItems);
        }
        // Same limit rules as the Wi-Fi store.
        int   numItems = mStorage.NumItems() + mPendingItems.NumItems();
        if (numItems >= mMaxItems - fileLimitMargin)
        {
            if (WfLog.mLevel >= 2)
            {
                WfLog.Warn("BehaviorMgr", "Cannot store no-conn measurement, limit exceeded.");
            }
            if (numItems == mMaxItems - fileLimitMargin)
            {
                OnFileLimitExceeded(localTime);
            }
        }
        else
        {
            if (mSendingReport)
            {
                err = mPendingItems.Add(mNoConnMeasurement);
            }
            else
            {
                err = AddNoConnMeasurementToStorage();
            }
            if (err == 0)
            {
                /*  Notify observer */
                PushObserverItem(mSendingReport);
            }
            else
            {
                if (WfLog.mLevel >= 1)
                {
                    WfLog.Err("BehaviorMgr", "Failed to " + (mSendingReport ? "add a pending" : "store a") + " no-conn measurement: " + err);
                }
            }
        }
        return err;
    }
    private int    AddNoConnMeasurementToStorage()
    {
        int    err = mStorage.StartTransaction();
        if (err == 0)
        {
            err = mStorage.Add(mNoConnMeasurement);
            if (err == 0)
            {
                mStorage.CommitTransaction();
            }
            else
            {
                mStorage.Rollback();
            }
        }
        return err;
    }
	private     static final String      TAG = "BehaviorMgr";
	

 	 private int RestartWiFiMeasurement(String ccaseStr, TVirtualSession virtualSession) { 
 			 // Start measuring right from this point:
 			 // Initialize anew the current measurement:
 			 if(WfLog.mLevel >= 4) {
 				 WfLog.Debug(TAG, "Restarting Wi-Fi measurement: " + ccaseStr);
 			 }
 			 // Initialize receives whether the next session is virtual; the temp file is removed
 			 // so a later restore does not find the concluded measurement.
 			 mWiFiMeasurement.Initialize(virtualSession);
 			 mIncompleteMeasurements.ClearTempWiFi();
 			// Reset the "WeFi traffic exceeding connection traffic" reported flag
 			 mWefiTrafficExceedingConnectionTrafficAlreadyReported = false;
 			 return 0;
 	 }

 	 private int RestartCellMeasurement(String ccaseStr, TVirtualSession virtualSession) {
 			 // Start measuring right from this point:
 			 // Initialize anew the current measurement:
 			 if(WfLog.mLevel >= 4) {
 				 WfLog.Debug(TAG, "Restarting cellular measurement: " + ccaseStr);
 			 }
 			 mCellMeasurement.Initialize(virtualSession);
 			 mIncompleteMeasurements.ClearTempCell();
 			// Reset the "WeFi traffic exceeding connection traffic" reported flag
 			 mWefiTrafficExceedingConnectionTrafficAlreadyReported = false;
 			 return 0;
 	 }

 	 private int RestartWimaxMeasurement(String ccaseStr, TVirtualSession virtualSession) {
 			 // Start measuring right from this point:
 			 // Initialize anew the current measurement:
 			 if(WfLog.mLevel >= 4) {
 				 WfLog.Debug(TAG, "Restarting WiMAX measurement: " + ccaseStr);
 			 }
 			 mWimaxMeasurement.Initialize(virtualSession);
 			 mIncompleteMeasurements.ClearTempWimax();
 			// Reset the "WeFi traffic exceeding connection traffic" reported flag
 			 mWefiTrafficExceedingConnectionTrafficAlreadyReported = false;
 			 return 0;
 	 }

 	 private int RestartNoConnMeasurement(String ccaseStr) {
 			 // Start measuring right from this point:
 			 // Initialize anew the current measurement:
 		    if(WfLog.mLevel >= 4) {
 				 WfLog.Debug(TAG, "Restarting no-conn measurement: " + ccaseStr);
 			 }
 			 mNoConnMeasurement.Initialize();
 			 mIncompleteMeasurements.ClearTempNoConn();
 			 return 0;
 	 }

 	 private void ConcludeCellMeasurement(long localTime, int provId, int group, int battPrcnt, TVirtualSession virtualSession) {
	 		String ccaseStr;
	 		// Take out any results from the connection, to the cellSubTechDataMap:
	 		LayerTwoConn c = mIncompleteMeasurements.mCellSession; 
	 		// Sub-technology results are copied before concluding so the stored record includes
	 		// them.
	 		c.CopyResultsToCellSubTechDataMap(mCellMeasurement.cellSubTechDataMap);
			 ccaseStr = DoConcludeCellMeasurement(localTime, provId, group, battPrcnt);
			 // Afterwards the baseline is marked sent, decision tracking reset and the measurement
			 // restarted, whatever the conclusion result.
			 c.MarkAllAsSent(); 
			 c.SetTrafficMakesSense(true);
			 mIncompleteMeasurements.mCellDecisionCounter = 0;
			 mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = false;
			 RestartCellMeasurement(ccaseStr, virtualSession);
	 	 }

 	 private void ConcludeWimaxMeasurement(long localTime, int provId, int group, int battPrcnt, TVirtualSession virtualSession) {
	 		String ccaseStr;
			 // The WiMAX counterpart, without sub-technology or decision tracking.
			 ccaseStr = DoConcludeWimaxMeasurement(localTime, provId, group, battPrcnt);
			 LayerTwoConn c = mIncompleteMeasurements.mWimaxSession; 
			 c.MarkAllAsSent();
			 c.SetTrafficMakesSense(true);
			 RestartWimaxMeasurement(ccaseStr, virtualSession);
	  }

 	 private String DoConcludeConnMeasurement(ConnMeasurement conn, LayerTwoConn layerTwo, TConnType connType, long localTime, int provId, int group, int battPrcnt) { 
	  		long duration;
	  		String retCcStr = "";
	  		
	  		// Not started: nothing changes.
	  		if (!InConnMeasurement(conn)) {
	  			// Print warning:
	  		    if(WfLog.mLevel >= 2) {
	  				 WfLog.Warn(TAG, new StringBuilder(TConnTypeStr(connType))
	  						 .append(" measurement: Trying to conclude measurement which was not started. Ignoring."));
	  		    }
				retCcStr = "Conclude while not started";
				return retCcStr;
	  		} else {
	  			// Ignored measurement: the flag is cleared and "Concluded" returned; callers
	  			// captured the flag beforehand, so it is still not stored. Traffic, own traffic
	  			// and latency are not concluded on this path.
	  			if(conn.ignoreThis) {
						conn.ignoreThis = false;
						retCcStr = "Concluded";
						return retCcStr;
	  			}
	  			
	  			MsrBase msr = conn;
	  			
				// With the default minimum, 10,000 ms returns "Ignored" with counts carried
				// forward; 20,000 ms goes on to be concluded.
				duration = localTime - conn.crTmLcl;
		  		 // Ignore sessions less than mMinSessionMilli:
				if (duration < mMinSessionMilli) {
					KeepUnreportedFailureCounters(msr);
					if(WfLog.mLevel >= 4) {
						WfLog.Debug(TAG, "Conclude " + TConnTypeStr(connType) + " measurement: ignored: duration (" + 
								duration + ") less than allowed minimum (" + mMinSessionMilli + " milli)." );
					}
			
					retCcStr = "Ignored";
					return retCcStr;
				} else {
					AddUnreportedFailureCounters(msr);
	            
					conn.provId = provId;
					conn.group = group;
	
					conn.duration = duration;
				    
					if (layerTwo.TrafficMakesSense()) {
						Traffic notSentYetTraffic = layerTwo.NotSentYet();

						conn.rx = notSentYetTraffic.mRx;
						conn.tx = notSentYetTraffic.mTx;
						
						GetThroughputMeasurementsAndResetCounters(conn, layerTwo);
						
						CalculateCost(conn);
					}
					
					ConcludeWeFiOwnTraffic(conn); 
					ConcludeAverageLatency(conn, layerTwo, connType);
		    	
					// Report to persistent layer - traffic and duration:
					Traffic t = new Traffic(conn.rx , conn.tx); 
					CellData cellularData = conn.cellData;
					String cellId = CellId(cellularData);
	    		
					// Both cell and WiMAX report through ReportSessionCell, with a cell id from
					// the cell data or the null string.
					mPersist.ReportSessionCell(t, conn.duration, conn.bw, cellId);
					   
					//Log measurement
					if(WfLog.mLevel >= 4) {
						ConcludeMeasurementLog(conn, layerTwo, connType);
					}
				    
					conn.wefiVersion = mWefiVersion;
				    
					conn.batteryPercentEnd = (byte) battPrcnt;
				    
				    // Best-grade cnrs are computed before the AP list may be dropped.
				    FindBestGradeCnrs(conn);
					DeleteCnrListIfPreviousBestGradeCnrStillSeen(msr);
				}
	  		}
			retCcStr = "Concluded";
	    return retCcStr;
 	 }


	private static String CellId(CellData cellData) {
	    if (cellData == null) return WfStringUtils.NullString();
		String cellId = cellData.getCellId();
	    return cellId;
	}
	
	 private void ConcludeWeFiOwnTraffic(ConnMeasurement conn) {
		Traffic notSentYetTraffic = new Traffic();
		LayerTwoConn layerTwo = mIncompleteMeasurements.mWeFiOwnTraffic;
		
	    // The concluded connection is the one own traffic is counting: its unsent traffic is taken
	    // and counting reset. Otherwise a newer connection started first, and the traffic kept for
	    // this id, if any, is used. E.g. Wi-Fi 7 running, cell 8 starts, then 7 concludes: the
	    // kept traffic of 7 is used.
	    if (conn.connectionId == mWeFiOwnTrafficCurrConnectionId) { // currently measuring conn C, and conn N we're concluding is same as C
	    	mWeFiOwnTrafficCurrConnectionId = 0;
	    	notSentYetTraffic.Copy(WeFiOwnTrafficNotSentYet());
	    	layerTwo.MarkAllAsSent();
	    	layerTwo.SetTrafficMakesSense(true);
		    if(WfLog.mLevel >= 4) {
			    WfLog.Debug(TAG, "ConcludeWeFiOwnTraffic: using cur conn trfc, connId=" + conn.connectionId + ",rx=" + notSentYetTraffic.mRx + ",tx=" + notSentYetTraffic.mTx);
		    }
	    } else {
    	    notSentYetTraffic.Copy(GetWeFiOwnTrafficFromPrevConnection(conn.connectionId));
			if(WfLog.mLevel >= 4) {
				WfLog.Debug(TAG, "ConcludeWeFiOwnTraffic: using prev conn trfc, rx=" + notSentYetTraffic.mRx + ",tx=" + notSentYetTraffic.mTx);
			}
	    }
		conn.wefiRx = notSentYetTraffic.mRx;
		conn.wefiTx = notSentYetTraffic.mTx;
	}

	 private Traffic WeFiOwnTrafficNotSentYet() {
		 LayerTwoConn c = mIncompleteMeasurements.mWeFiOwnTraffic; 
		    Traffic t = new Traffic();
		    // Zero when own traffic is not meaningful.
		    if (c.TrafficMakesSense()) { 
			    if(WfLog.mLevel >= 4) {
					LogMeasurementTraffic(TrafficType(TConnType.CNT_LAN, true), c);
			    }
		    	t = c.NotSentYet();
		    }
		    else {
			    if(WfLog.mLevel >= 4) {
					WfLog.Debug(TAG, "WeFi own traffic not measured");
			    }
		    }
		    return t;
	 }

	 private void ConcludeAverageLatency(ConnMeasurement conn, LayerTwoConn layerTwo, TConnType connType) {
		    // Write down wAvgLatency:
		    conn.wAvgLatency = (int) layerTwo.AverageLatency();
		    // Cleared so the next session starts a new average.
		    layerTwo.ClearAverageLatecny();
			if(WfLog.mLevel >= 4) {
				WfLog.Debug(TAG, TConnTypeStr(connType) + " connection average latency: " + conn.wAvgLatency);
			}
	}

	 private String DoConcludeCellMeasurement(long localTime, int provId, int group, int battPrcnt) {
		// Captured before DoConcludeConnMeasurement clears ignoreThis.
		boolean takeCell = !mCellMeasurement.ignoreThis;
		String retCcStr;
		ConnMeasurement conn = mCellMeasurement;
		LayerTwoConn layerTwo = mIncompleteMeasurements.mCellSession; 
		retCcStr = DoConcludeConnMeasurement(conn, layerTwo, TConnType.CNT_CELL, localTime, provId, group, battPrcnt);
		if(WfLog.mLevel >= 4) {
			WfLog.Debug(TAG, "Concluding cell msr, with screen state = " + mCellMeasurement.screenState);
		}
		// Screen-off cell sessions drop their AP list before storing.
		if (mCellMeasurement.screenState == TScreenState.SST_SCREEN_OFF) {
			conn.apList = null;
			if(WfLog.mLevel >= 4) {
				WfLog.Debug(TAG, "cell msr scrn off: remove ap list");
			}
		}
		if (takeCell && retCcStr.equals("Concluded")) {
		    int err = StoreCellMeasurement(localTime);
			if(WfLog.mLevel >= 4) {
				WfLog.Debug(TAG, "StoreCellMeasurement returned " + err );
			}
		}
		return retCcStr;
	 }

	 private String DoConcludeWimaxMeasurement(long localTime, int provId, int group, int battPrcnt) {
		boolean takeWimax = !mWimaxMeasurement.ignoreThis;
		String retCcStr;
		ConnMeasurement conn = mWimaxMeasurement;
		LayerTwoConn layerTwo = mIncompleteMeasurements.mWimaxSession;
		retCcStr = DoConcludeConnMeasurement(conn, layerTwo, TConnType.CNT_WIMAX, localTime, provId, group, battPrcnt);

		if (takeWimax && retCcStr.equals("Concluded")) {
		    int err =  StoreWimaxMeasurement(localTime);
			if(WfLog.mLevel >= 4) {
				WfLog.Debug(TAG, "StoreWimaxMeasurement returned " + err );
			}
		}
		return retCcStr;
	 }

	 // A gap change of more than 10 minutes (either direction) counts as big:
	 private boolean BigTimeGapChange(long gapChangeMs) {
		 // Exactly 600,000 ms is not big.
		 long absGap = (gapChangeMs < 0) ? -gapChangeMs : gapChangeMs;
		 return absGap > BIG_TIME_CHANGE_MS;
	 }

	 private boolean InMeasurement(MsrBase msr) {
		 // Ids of 0 or below mean no measurement, and nothing counts as active before start.
		 return mWeFiStarted && msr.connectionId > 0;
	 }

	 private boolean InConnMeasurement(ConnMeasurement conn) {
		 MsrBase msr = conn;
		 return InMeasurement(msr);
	 }

	 private boolean InWifiMeasurement() {
		 ConnMeasurement conn = mWiFiMeasurement;
		 return InConnMeasurement(conn);
	 }

	 private boolean InCellMeasurement() {
		 ConnMeasurement conn = mCellMeasurement;
		 return InConnMeasurement(conn);
	 }

	 private boolean InWimaxMeasurement() {
		 ConnMeasurement conn = mWimaxMeasurement;
		 return InConnMeasurement(conn);
	 }

	 private boolean InNoConnMeasurement() {
		 MsrBase msr = mNoConnMeasurement;
		 return InMeasurement(msr);
	 }

	 private void ResetConnectionStartTime() {
		 mIncompleteMeasurements.mWeFiConnnectingStart = 0;
	 }

	 private void SetActiveMode() {
		 if (mScreenState == TScreenState.SST_SCREEN_ON) {
			 mWiFiMeasurement.activeMode = TActiveModeType.AMT_ACTIVE;
		 } else {
			 mWiFiMeasurement.activeMode = TActiveModeType.AMT_STANDBY;
		 }
		 StoreTempWiFi();
	 }

	 private void VirtualBehaviorReportDone() {
		 // A synthesized success: purges storage and flushes pending items; callers hold the lock.
		 BehaviorReportDone notif = new BehaviorReportDone(LocalTime(), true);
		 Handle(notif);
	 }

	 private void StoreTempMeasurementByConnType(TConnType connType) {
		 switch (connType) {
		 case CNT_WIFI:
			 StoreTempWiFi();
			 break;
		 case CNT_CELL:
			 StoreTempCell();
			 break;
		 case CNT_WIMAX:
			 StoreTempWimax();
			 break;
		 default:
			 if(WfLog.mLevel >= 1) {
				 WfLog.Err(TAG, new StringBuilder("No temp measurement for connection type ")
						 .append(WfEnumToString.ConnTypeStr(connType)));
			 }
			 break;
		 }
	 }

	 private void StoreTempWiFi() {
		 mIncompleteMeasurements.StoreTempWiFi(mWiFiMeasurement);
	 }

	 private void StoreTempCell() {
		 mIncompleteMeasurements.StoreTempCell(mCellMeasurement);
	 }

	 private void StoreTempWimax() {
		 mIncompleteMeasurements.StoreTempWimax(mWimaxMeasurement);
	 }

	 private void StoreTempNoConn() {
		 mIncompleteMeasurements.StoreTempNoConn(mNoConnMeasurement);
	 }

	 // Queue an item for the observer; TellObserver delivers it later:
	 private void PushObserverItem(boolean isSendingInProgress) {
		 // The item is created outside the lock; the list is recreated if TellObserver took it.
		 BehaviorMgrObserverItem item = BehaviorMgrObserverItem.Create(isSendingInProgress);
		 synchronized (this) {
			 if (mForObserver == null) {
				 mForObserver = CreateObserverList();
			 }
			 mForObserver.add(item);
		 }
	 }

	 private ArrayList<BehaviorMgrObserverItem> ClearObserverItems() {
		 synchronized (this) {
			 // Swaps the list out under the lock so delivery happens without it.
			 ArrayList<BehaviorMgrObserverItem> lst = mForObserver;
			 mForObserver = null;
			 return lst;
		 }
	 }

	 private void TellObserver() {
		 ArrayList<BehaviorMgrObserverItem> lst = ClearObserverItems();
		 // Without an observer, queued items are discarded. Each item becomes one callback, in
		 // order.
		 if (lst != null && mObserver != null) {
			 int size = lst.size();
			 for (int i = 0; i < size; i++) {
				 BehaviorMgrObserverItem item = lst.get(i);
				 mObserver.BehaviorMgr_OnItemAdded(item.GetIsSendingInProgress());
			 }
		 }
	 }

	 private static String TConnTypeStr(TConnType ctt) {
		 switch (ctt) {
	 	 case CNT_WIFI: return "wi-fi";
	 	 case CNT_CELL: return "cell";

	 	 case CNT_WIMAX: return "wimax";
	 	 case CNT_LAN: return "lan";
	 	 default:
	 	     return "Unknown(" + ctt + ")";
		 }
	 }
	 
  	 private static String TrafficType(TConnType connType, boolean wefiTraffic) {
		 return (wefiTraffic ? "WeFi app" : TConnTypeStr(connType)); 
	 }

     private static int NumWiFi(ReqBehaviorV10 req) { 
		// -2 for a missing request; used only in logs.
		if (req == null) return -2;
	    return WeFiHesConv.Size(req.getWifiSessions()); 
	   }
     private static int NumCell( ReqBehaviorV10 req) { 
			if (req == null) return -2;
		    return WeFiHesConv.Size(req.getCellSessions()); 
	 	}
     private static int NumWimax(ReqBehaviorV10 req) { 
			if (req == null) return -2;
		    return WeFiHesConv.Size(req.getWimaxSessions()); 
	 	}  
     private static int NumNoConn( ReqBehaviorV10 req) { 
			if (req == null) return -2;
		    return WeFiHesConv.Size(req.getNoConnSessions()); 
	 	}  
     private static int NumEvents( ReqBehaviorV10 req) { 
			if (req == null) return -2;
		    return WeFiHesConv.Size(req.getEventList()); 
	 	}  
     
 	 private static ArrayList<BehaviorMgrObserverItem> CreateObserverList() { 
	    return new ArrayList<BehaviorMgrObserverItem>();
	 }
     
 	@SuppressWarnings("unused") // for logs
	private static String S(String s) {if (s== null) return "null"; else return s;}

	private static long LocalTime(){
		TimeFactoryItf fctry = TimeGlobals.GetFactory();
		return fctry.LocalTime();
	}

 	@Override
 	public void SetFileUploadProvider(BehaviorFileUploadProviderItf fileUploadProvider) {
 		WfBehaveMeta.SetFileUploadProvider(fileUploadProvider);
 	}

 	
 	@Override
 	public long GetAverageRxBps() {
 		// Based on connection traffic samples only; reset after a counter decrease.
 		return mTrafficSampleList.GetAverageRxBps();
 	}
 	
 	@Override
    public void Activate() {
 		OnPossibleUxtActivationSwitch_CALLSBACK();
 	}
 	
 	private void OnPossibleUxtActivationSwitch_CALLSBACK() {
 		// Switches only when the selection differs from the enabled flag. Enabling selects the
 		// active UXT before activating it; disabling deactivates it before selecting the no-op
 		// one. Runs without the lock.
 		WfUxtParamsItf uxtParams = mActiveUxt.GetParams();
 		
 		boolean wasEnabled;
 		boolean isEnabled;
 		if(mUxt == mActiveUxt) {
 			wasEnabled = true;
 		} else {
 			wasEnabled = false;
 		}
 		isEnabled = uxtParams.Enabled();
		if(wasEnabled != isEnabled) {
			if(isEnabled) {
		 		mUxt = mActiveUxt;
	 		    // The uxt has been enabled. Let it know:
		 		mActiveUxt.Activate_CALLSBACK();
			} else {
				mActiveUxt.Deactivate();
		 		mUxt = mNoUxt;
			}
		}
	}}
