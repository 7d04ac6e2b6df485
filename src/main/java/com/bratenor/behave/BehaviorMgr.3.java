package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.ApStart;
import com.bratenor.behave.notif.CnrEventBase;
import com.bratenor.behave.notif.CnrEventInternetVerificationResult;
import com.bratenor.behave.notif.TConnectingResult;
import com.bratenor.behave.notif.TWiFiState;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.notif.WeFiShutdown;
import com.bratenor.behave.notif.WeFiStart;
import com.bratenor.behave.notif.WeFiStartsConnecting;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.NaiveAccessPoint;
import com.bratenor.types.hes.TCrashState;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetState;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TSessType;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.uxt.WfUxtItf;
import com.bratenor.xcpt.WfException;

//Methods named xxx_CALLSBACK invoke call-backs; the call-backs are made
//outside of the lock, the measurement state is changed while holding it.

class BehaviorMgr implements BehaviorMgrItf,
        WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf {

    private WfUxtItf mUxt;

    private BehaveParams mPersist = null;
    private WifiMeasurement mWiFiMeasurement = null;
    private CellMeasurement mCellMeasurement = null;
    private WimaxMeasurement mWimaxMeasurement = null;
    private NoConnMeasurement mNoConnMeasurement = null;
    private Event mEvent = null;
    private IncompleteMeasurements mIncompleteMeasurements;
    private boolean mCellConnected = false;
    private boolean mWimaxConnected = false;

    private boolean mComputeDurationOnShutdown = true;
    
    private boolean mWeFiStarted = false;
        
    /**
     * Every failure marks the measurement. Only automatic sessions store an event.
     * mWiFiMeasurement must be set.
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

            // The reported flag is set only on a zero result. A non-zero result leaves the failure
            // to be reported again by a later call.
            ret = StoreEvent(notif);
            if (ret == 0) {
                mWiFiMeasurement.internetFailureReported = true;
            }
        }
        return ret;
    }

	/**
	 * Precondition: InitEvent was called for mEvent. A null BSSID or SSID leaves that field as
	 * InitEvent set it.
	 */
	private void SetCnrEvent(CnrEventBase notif)
	{
        long cnr = notif.GetCnr();
		Bssid bssid = notif.GetBssid();
		Ssid ssid = notif.GetSsid();
        //pre: mEvent was set up by InitEvent
        mEvent.cnr = cnr;
        if(bssid != null){
    		// The BSSID is stored without separators, while the log shows it with them.
    		mEvent.strParam1 = bssid.toStringNoSep();
        }
        if(ssid != null){
        	mEvent.ssid = ssid.toString();
        }
	}

    /**
     * Appends the common CNR fields to sb and writes the line only at debug level 4 or above.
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
        // Missing BSSID or SSID values appear as the text "null".
        sb.append(",cnr=").append(notif.GetCnr()).append(",").append(bssidStr)
                .append(",").append(ssidStr);
        if (WfLog.mLevel >= 4) 
        {
			WfLog.Debug("BehaviorMgr", sb.toString());
        }
    }
    
    /**
     * Level 4 is checked before building the message, so nothing is allocated at lower levels.
     */
    private void LogCnrEvent(CnrEventInternetVerificationResult notif)
    {
        if (WfLog.mLevel >= 4) 
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CnrEvent: verif rslt, inet=").append(notif.HasInternet()).append(", cptv=").append(notif.IsCaptive());
        	LogCnrEventBase(sb, notif);
        }
    }

	/**
	 * All call-back values are fetched before taking the lock. The no-conn decision is made inside
	 * the lock, but it is acted on only after the lock is released.
	 */
	private int Handle_CALLSBACK(WeFiStart notif)
	{
        LogWeFiStart(notif);

        // Call-backs are made without holding the lock
        boolean doStartNoConnMeasurement;
        int result;
        int provisionId = ProvisionId_CALLSBACK();
        int activePackageGroup = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
        int batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        synchronized(this)
        {
            mWeFiStarted = true;
            
            RestoreAfterCrash(notif, provisionId, activePackageGroup, batteryChargePercent);
            // Initialize should be done after the recovery from crash
            // because the recovery uses the measurement objects
            mWiFiMeasurement.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
            mCellMeasurement.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
            mWimaxMeasurement.Initialize(TVirtualSession.VS_NON_VIRTUAL_SESSION);
            mNoConnMeasurement.Initialize();

            HandleWiFiInWeFiStart(notif);
            HandleCellInWeFiStart(notif);
            HandleWimaxInWeFiStart(notif);
            
            doStartNoConnMeasurement = ShouldStartNoConn(notif);
            InitEvent(notif, TRecType.RTP_WEFI_START);
            // Zero means no shutdown time is recorded. Otherwise the duration is the gap since the
            // last shutdown; for example, shutdown at 1,000,000 ms and start at 1,060,000 ms give
            // 60,000 ms. The value is reset so that the same gap is never reported by a second
            // start.
            if (mPersist.getLastWeFiShutdownMs() > 0L)
            {
                mEvent.duration = notif.LocalTimeMsSince1970() - mPersist.getLastWeFiShutdownMs();
                mPersist.setLastWeFiShutdownMs(0L); 
            }
            
            result = StoreEvent(notif);
        } // synchronized block

        // StartNoConnMeasurement invokes call-backs, so it must stay outside the synchronized
        // block.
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
        	
            // Wi-Fi traffic is logged only when Wi-Fi is not off, and cell traffic only when cell
            // is connected.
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
    	// Storage is cleared only when something was restored. With nothing found, the stored data
    	// is left as it is.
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

	/**
	 * Returns true if any measurement of the previous run was found. The found measurements
	 * replace the member objects, which the caller then re-initializes.
	 */
	private boolean DoRestoreAfterCrash(WeFiStart notif, 
	                        		int provisionId, 
	                        		int activePackageGroup, 
	                        		int batteryChargePercent) {
        boolean ret = false;
        WifiMeasurement wifiMeasurement = mIncompleteMeasurements.LoadWiFiFromPreviousRun();
        CellMeasurement cellMeasurement = mIncompleteMeasurements
                .LoadCellFromPreviousRun();
        WimaxMeasurement wimaxMeasurement = mIncompleteMeasurements
                .LoadWimaxFromPreviousRun();
        NoConnMeasurement noConnMeasurement = mIncompleteMeasurements
                .LoadNoConnFromPreviousRun();

        if ((wifiMeasurement != null) || (cellMeasurement != null)
                || (noConnMeasurement != null) || (wimaxMeasurement != null)) {
            ret = true;

            long notifyTime = notif.LocalTimeMsSince1970();

            // Read the common data only if a measurement of the previous run was found.
            mIncompleteMeasurements.LoadCommonFromPreviousRun();
            
            boolean noConnInMeasurement = true;

            // WiFi concluding
            if (wifiMeasurement != null
                    && wifiMeasurement.IsConnected()) {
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
                    Traffic trafficOfWiFi = notif.WiFiTraffic();
                    HandleTrafficWiFi(notifyTime, trafficOfWiFi.mRx, trafficOfWiFi.mTx);
                }
                // The crash state is set before concluding, so the concluded record carries it.
                wifiMeasurement.crashState = TCrashState.CRS_CRASH;
                ConcludeWiFiMeasurement(notifyTime, true, provisionId,
                        activePackageGroup, batteryChargePercent);
            }

            // cell only
            if (cellMeasurement != null) {
                noConnInMeasurement = false;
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

            // The no-conn measurement is concluded only when no WiFi, cell or WiMAX measurement
            // was restored.
            if (noConnMeasurement != null) {
                final String reason = "restore after crash";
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
        TWiFiState wifiState = weFiStartEvent.WiFiState();
        LayerTwoConn session = mIncompleteMeasurements.mWiFiSession;

        // With Wi-Fi off the session is zeroed. Otherwise its traffic counters are set and
        // throughput measuring starts, even if Wi-Fi is not connected.
        if (wifiState == TWiFiState.EWiFiOff) {
            session.Zero();
        } 
        else {
            session.InitTrafficAndStartMeasuringThroughput(weFiStartEvent
                    .LocalTimeMsSince1970(), weFiStartEvent.WiFiTraffic());
        }

        boolean connected = (wifiState == TWiFiState.EWiFiConnected || wifiState == TWiFiState.EWiFiConnectedExternally);
        
        // The state is reset on every start. Only EWiFiConnected moves it to
        // ELookingForConnection; a connection made externally leaves it EIdle.
        mIncompleteMeasurements.mWeFiState = TWeFiState.EIdle;
        
        if (connected) {
            // no connection time is known here
            mWiFiMeasurement.SetConnected(-1L,
                    weFiStartEvent.WiFiConnectedCnr(),
                    weFiStartEvent.WiFiConnectedBssid(),
                    weFiStartEvent.WiFiConnectedSsid());
            mWiFiMeasurement.SetSessionTypeByConnMode(weFiStartEvent.InitialMode());
            // Each connection found at start uses up a new connection id. Cell and WiMAX do the
            // same below.
            mWiFiMeasurement.SetConnectionId(mPersist.PromoteConnectionId(),
                    TVirtualSession.VS_NON_VIRTUAL_SESSION);
            // The profile status is kept as a byte of its enum integer value.
            mWiFiMeasurement.profileStatus = (byte)weFiStartEvent.GetProfileStatus().FromEnumToInt();
        
            if (wifiState == TWiFiState.EWiFiConnected) {
                mIncompleteMeasurements.mWeFiState = TWeFiState.ELookingForConnection;
            }

            SetActiveMode();

            UxtWifiInWefiStart(weFiStartEvent);
        }

        // Persists the session and state changes so that a crash after this point can be restored.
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
        AccessPointItf accessPoint = NaiveAccessPoint.Create(bssid, cnr, ssid, TEncMode.ENC_UNKNOWN, -70, pf);
        mUxt.OnWifiConnected(accessPoint, wifiTraffic.mRx, wifiTraffic.mTx,notifyTime);
	}
	
    private void HandleCellInWeFiStart(WeFiStart weFiStartEvent) {

        // The member flag follows the notification even when cell is not connected.
        mCellConnected = weFiStartEvent.CellAlreadyConnected();
        LayerTwoConn session = mIncompleteMeasurements.mCellSession;

        // Throughput measurement starts only for a connected cell. Otherwise the session is
        // zeroed.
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

        // Throughput measurement starts only for a connected WiMAX. Otherwise the session is
        // zeroed.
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

    private boolean ShouldStartNoConn(WeFiStart notif) {
        TWiFiState wifiState = notif.WiFiState();
        // EWiFiConnectedExternally counts as connected. The no-conn measurement starts only when
        // Wi-Fi, cell and WiMAX are all not connected.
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
            // The shutdown time is stored before anything else, so the next WeFiStart can report
            // how long WeFi was down.
            mPersist.setLastWeFiShutdownMs(notif.LocalTimeMsSince1970());

            // Conclude all active measurements
            boolean computeDuration = (mComputeDurationOnShutdown);
            // computeDuration is passed into HandleEndOfWiFiConnection; mComputeDurationOnShutdown
            // starts as true.
            HandleEndOfWiFiConnection(notif, computeDuration, TDisconnectReason.DSR_UNKNOWN, 
            		TVirtualSession.VS_NON_VIRTUAL_SESSION, 
            		provisionId, activePackageGroup, batteryChargePercent);

            // Cell, WiMAX and no-conn measurements are concluded only if one is active. The Wi-Fi
            // handler is always called.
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
            
        	InitEvent(notif, TRecType.RTP_WEFI_SHUTDOWN);

            // Cleared inside the lock, together with the concluded measurements.
            mWeFiStarted = false;
            
            // Temporary storage is cleared only after every active measurement was concluded. The
            // next start then has no incomplete measurement left to conclude as a crash.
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
			// The state is read for logging before the lock is taken.
			WfLog.Debug("BehaviorMgr", "WeFiStartsConnecting notification, wefiState=" + mIncompleteMeasurements.mWeFiState 
                    + ", time=" + notif.LocalTimeMsSince1970());
        }
        
        synchronized (this) {
            int ret = 0;

            if (mIncompleteMeasurements.mWeFiState == TWeFiState.EInternetFoundOnWiFi) {
            	if (WfLog.mLevel >= 4) 
            	{
            		WfLog.Debug("BehaviorMgr", "Got WeFiStartsConnecting when already connected to Wi-Fi with Internet. Ignoring.");
            	}
                // rejected: already connected to Wi-Fi with Internet
                ret = -1066;
                
            } else {
                // Connecting parameters are reset on every accepted notification, before the new
                // start time is recorded.
                ResetConnectingParams();

                mIncompleteMeasurements.mWeFiConnnectingStart = notif.LocalTimeMsSince1970();
                mIncompleteMeasurements.mWeFiState = TWeFiState.ELookingForConnection;
                // A counter of one or more marks that connecting began after a cell decision. The
                // flag is only ever set here, never cleared.
                if (mIncompleteMeasurements.mCellDecisionCounter >= 1)
                    mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = true;
            }
            return ret;
        }
	}

	/**
	 * Logging runs before the lock is taken, and the state is read there unsynchronized.
	 */
	private int Handle(ApStart notif)
	{
        LogApStart(notif);
        
        synchronized (this)
        {
	        int ret = 0;
	        // ApStart is accepted only while looking for a connection. It records the profile
	        // status and the AP start time.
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
        // An EInternetFoundOnCell result is ignored entirely and returns 0 without taking the
        // lock.
        if (res != TConnectingResult.EInternetFoundOnCell)
        {
            synchronized(this)
            {
                // Virtual sessions skip the state check. Non-virtual results count only while
                // looking for a connection.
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
                        mWiFiMeasurement.internetFailure = false;

                        // report a mismatch between the result and the Internet state
                        if (mWiFiMeasurement.inetState != (byte)TInetState.INS_INET_AVAILABLE.FromEnumToInt())
                        {
                            Throwable noException = null;
                            String sinet;
                            sinet = "not inet avail";

                            try
                            {
                                sinet = WfEnumToString.InetStateStr(TInetState.FromIntToEnum(mWiFiMeasurement.inetState));
                            }
                            catch (WfException e)
                            {
                                // If the stored value does not convert to an enum, the report
                                // falls back to the generic text.
                                sinet = "not inet avail"; 
                            }

                            WfLog.CreateCrashReport(TCrashReportType.CRT_DEVELOPER,
                                    "Unexpected inetState during Wi-Fi conn result", noException,
                                    "Got conn result EInternetFoundOnWiFi but inetState is " + sinet);
                        }
                    }

                    if (res == TConnectingResult.EInternetFoundOnWiFi)
                    {
                        // Once in this state, later WeFiStartsConnecting notifications are
                        // rejected with -1066. Other results leave the state unchanged.
                        mIncompleteMeasurements.mWeFiState = TWeFiState.EInternetFoundOnWiFi;
                    }
                }
            } // synchronized block
        }
		return ret;
	}
}
