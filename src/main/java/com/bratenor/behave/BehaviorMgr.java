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
import com.bratenor.behave.notif.TCode;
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
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.loc.WfLocationMgrItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfDeviceAndOsItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.uxt.WfNoUxt;
import com.bratenor.uxt.WfUxt;
import com.bratenor.uxt.WfUxtItf;
import com.bratenor.xcpt.WfException;
import java.util.ArrayList;
import java.util.HashMap;
import wefi.cl.ReqBehaviorV10;

/**
 * 
 * Manager for behavior statistics
 * 
 *
 */
class BehaviorMgr implements BehaviorMgrItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf
{
  private static final String module = "BehaviorMgr";
  private static final String STORAGE_FILE = "behave_storage.bin";
  private static final String PARAMS_FILE = "behave_params.bin";
  private static final int    DEFAULT_OPN_NETWORK_ID = -1;
  /**
   * 30 * 1000 = 30,000 ms.
   */
  private static final long   MAX_INTERVAL_BETWEEN_WIFI_SCAN_AND_STATE_UPDATES = 30*1000;
  /**
   * Must stay within 0..100, the range SetAlmostFullPercent enforces.
   */
  private static final int    DEFAULT_ALMOST_FULL_PERCENT = 80;
  /**
   * Used until SetMaxItems changes it; must stay at least 2.
   */
  private static final int    DEFAULT_MAX_ITEMS = 300;
  /**
   * 60*60*1000 = 3,600,000 ms.
   */
  private static final long   DEFAULT_MAX_SESSION_MILLI = 60*60*1000;  // hour in millisec
  private static final long   DEFAULT_MIN_SESSION_MILLI = 15*1000;     // 15 sec in millisec
  /**
   * 5 * 60 * 1000 = 300,000 ms.
   */
  private static final long   MIN_SESSION_DURATION_FOR_WEFI_TRAFFIC_CHECK_MILLI = 300000;     // 5 minutes
  private static final boolean TRAFFIC_FROM_ANY_CONNECTION = true;

  /**
   * 10 * 60 * 1000 = 600,000 ms.
   */
  private static final long BIG_TIME_CHANGE_MS = 10 * 1000 * 60; // 10 minutes
  private long              mWiFiCardStateChangeLocalTime;
  private static final String MEASUREMENT_CONCLUSION_OK = "Concluded";
  private static final String MEASUREMENT_CONCLUSION_IGNORED = "Ignored";
  
  private int   mMaxItems = DEFAULT_MAX_ITEMS;
  private int   mAlmostFullPercent = DEFAULT_ALMOST_FULL_PERCENT;
  private boolean mComputeDurationOnShutdown = true;
  private long  mWefiVersion = 0;
  private TWiFiCardState   mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;
  private long        mMaxSessionMilli = DEFAULT_MAX_SESSION_MILLI;
  private long        mMinSessionMilli = DEFAULT_MIN_SESSION_MILLI;
  private TScreenState    mScreenState = TScreenState.SST_SCREEN_OFF;
  private WifiMeasurement  mWiFiMeasurement = null;
  private CellMeasurement  mCellMeasurement = null;
  private WimaxMeasurement mWimaxMeasurement = null;
  private NoConnMeasurement  mNoConnMeasurement = null;
  private Event            mEvent = null;  
  private Storage          mStorage = null;
  private boolean          mSendingReport = false;
  private PendingItems     mPendingItems = null;
  private BehaviorMgrObserverItf mObserver;
  private ArrayList<BehaviorMgrObserverItem> mForObserver;
  private String         mStorageDir = null;
  private boolean        mCellConnected = false;
  private boolean        mWimaxConnected = false;
  private BehaveParams   mPersist = null;
  private boolean        mWeFiStarted = false;
  private long           mBestGradeCnrInPreviouslySentApList;
  private WfNoUxt        mNoUxt;
  private WfUxt          mActiveUxt;
  private WfUxtItf       mUxt;
  private IncompleteMeasurements mIncompleteMeasurements;

  private HashMap<Bssid, Integer>  mUnreportedNumConnFailures;
  private HashMap<Bssid, Integer>  mUnreportedNumInetFailures;

  private Traffic          mWeFiOwnTrafficPrevConnectionTraffic;
  private long             mWeFiOwnTrafficPrevConnectionId;
  private long             mWeFiOwnTrafficCurrConnectionId;
  private boolean          mWefiTrafficExceedingConnectionTrafficAlreadyReported;

  private WfSampleList mTrafficSampleList;

  // create and initialize 
  public static BehaviorMgr Create(String dir) throws WfException
  {
    return DoCreate(dir);
  }

  private static BehaviorMgr DoCreate(String dir) throws WfException
  {
    BehaviorMgr mgr = new BehaviorMgr();
    // A nonzero Construct result becomes an exception that carries the error code, so callers
    // never get a half-built manager.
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
    // A dropped notification also skips TellObserver, so nothing is reported to the observer for
    // it.
    if (!AllowHandling(notification)) // drop notifications that arrive out of order
    {
      return;
    }
    switch (notification.Code())
    {
      case ESimpleEvent:
        Handle((SimpleEvent)notification);
        break;
        
    case ECnrEventInternetVerificationResult:
      Handle((CnrEventInternetVerificationResult)notification);
      break;

    case EWeFiStart:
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
        
      default:
        if (WfLog.mLevel >= 2)
        {
          WfLog.Warn(module, "Unhandled behavior notification: " + notification.Code());
        }
        break;
    }
    // Runs after the handler and outside any lock here, so observer callbacks never run inside
    // this object's monitor from this path.
    TellObserver();        
  }

  private boolean AllowHandling(BaseNotif notification)
  {
    // Before WeFiStart only a few bookkeeping notifications get through, and they are handled with
    // a warning. After WeFiStart everything is let in except a repeated WeFiStart, which falls
    // through with result false and is dropped.
    boolean result = false;
    TCode code = notification.Code();
    synchronized(this)
    {
      if (mWeFiStarted)
      {
        if (code != TCode.EWeFiStart) // a second WeFiStart is out of order
        {
          // Returns before the warning below, so in-order traffic is never logged.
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
            // Returns before the warning, since a first WeFiStart is the normal order.
            return true;
            
          default:
            result = false; // only above allowed before WeFi started
            break;
        }
      }
    }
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
      // Before WeFiStart this returns false without looking at storage.
      if (!mWeFiStarted)
      {
        return result; // no report
      }
      result = (mStorage.NumItems() > 0);
      // An empty store while a send is marked in progress would leave the sending state set.
      // Ending the report here keeps later sends possible.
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
    synchronized(this)
    {      
      err = -1005;
      // Java monitors are reentrant, so calling HasReport while holding this lock does not
      // deadlock. HasReport's own TellObserver then runs with the lock still held.
      if (!HasReport())
      {
        if (WfLog.mLevel >= 2)
        {
          WfLog.Warn(module, "Behavior report requested when no report is available");
        }
        return err; // bail
      }
      // Storage fills the report using the local-minus-server offset kept in mPersist.
      err = mStorage.GetData(behaviorReport, mPersist.LocalMinusServer());
      if (err == 0)
      {
        // Set only on success. The send then counts as in progress until BehaviorReportDone
        // arrives.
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
        // A failed fill ends the report at once, so mSendingReport is not left true.
        VirtualBehaviorReportDone();
      }
    }
    TellObserver();
    return err;
  }

  // how many items in storage and pending
  @Override
  public int GetNumItems()
  {
    synchronized(this)
    {
      // Both counts are read under one lock, so the sum is consistent.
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
      // Checked before validation. This is harmless, because mMaxItems is never below 2.
      if (mMaxItems == maxItems)
      {
        return;
      }
      // At least 2 keeps IsAlmostFull's division away from zero.
      if (maxItems < 2)
      {
        throw new WfException("BehaviorMgr: Cannot set max items to " +
                                        maxItems + ". Must be 2 or more");
      }
      mMaxItems = maxItems;
      // The observer item is queued under the lock and delivered by TellObserver after the lock is
      // released. The same pattern is used in SetAlmostFullPercent.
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
    // The suppliers are registered statically on WfBehaveMeta, not on this instance.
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
    // Stored in a static field, so every manager in the process shares it.
    WfBehaveMeta.mServerHostname = server;
  }
  
  @Override
  public void SetAlmostFullPercent(int percent) throws WfException
  {
    if (WfLog.mLevel >= 4)
    {
      WfLog.Debug(module, "SetAlmostFullPercent: " + percent);
    }
    // Inclusive range. A value of 0 makes IsAlmostFull always true. A value of 100 makes it true
    // only once storage plus pending reach the maximum.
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
    // Count, max and limit are read by separate calls, so they may reflect different moments.
    int numItems = GetNumItems();
    int maxItems = GetMaxItems();
    // Integer division truncates. With max 300 and limit 80, 239 items give 23900/300 = 79 (not
    // full) and 240 items give 80 (full). The count includes pending items, not only stored ones.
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
    // The minimum is one minute. For example, 60 gives 3,600,000 ms, the same as
    // DEFAULT_MAX_SESSION_MILLI.
    if (maxDuration < 1)
    {
      throw new WfException("Max session duration less than 1: " + maxDuration);
    }
    synchronized(this)
    {
      mMaxSessionMilli = 60000 * maxDuration;
      // Measurements already running pick up the new limit; new ones get it from mMaxSessionMilli.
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
    // Truncates to whole minutes. The default of 3,600,000 ms gives 60.
    return (int)(mMaxSessionMilli / 60000);
  }
  
  @Override
  public void SetShutdownComputesDuration(boolean shouldShutdownComputeDuration)
  {
    mComputeDurationOnShutdown = shouldShutdownComputeDuration;
  }
  
  @Override
  public void SetCellDataSupplier(WfCellDataSupplierItf cellDataSupplier)
  {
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
}
