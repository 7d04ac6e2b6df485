package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CellNetworkConnected;
import com.bratenor.behave.notif.WeFiPremiumLoginFailure;
import com.bratenor.behave.notif.WeFiPremiumLoginSuccess;
import com.bratenor.behave.notif.WimaxNetworkConnected;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TMobileHs;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.opn.WfOpnCellItf;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.uxt.WfUxtItf;
import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WeFiHesConv;
import wefi.cl.WimaxData;

/**
 * Observer of system state, polling time and async work. Each notification handler gathers its
 * inputs first and then updates the shared measurements inside synchronized(this).
 */
class BehaviorMgr implements BehaviorMgrItf, WfSystemStateMgrObserverItf,
                                    WfTimePollingThreadObserverItf, WfAsyncItf
{
    // states
    private TWiFiCardState mWiFiCardState = TWiFiCardState.WCD_SWITCHED_OFF;;           // ON or OFF or UNKNOWN

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour. It is the maximum duration given to every cell and
     * wimax session measurement started here.
     */
    private long mMaxSessionMilli = 60 * 60 * 1000;
    private TScreenState mScreenState = TScreenState.SST_SCREEN_OFF;

    /**
     * Holds -1 when no list was recorded, or when the last recorded list had no AP with a nonzero
     * cnr and a grade above -1.
     */
    private long mBestGradeCnrInPreviouslySentApList;

    // the pieces we need to take care of
    private WifiMeasurement mWiFiMeasurement = null;
    private IncompleteMeasurements mIncompleteMeasurements;
    private CellMeasurement mCellMeasurement = null;
    private WimaxMeasurement mWimaxMeasurement = null;
    private Event mEvent = null;
    private boolean mCellConnected = false;
    private boolean mWimaxConnected = false;

    private BehaveParams mPersist = null;
    // control variables
    private WfUxtItf mUxt;    // Ui
   
    /**
     * Logs only at level 4 and above. At those levels mWiFiMeasurement is dereferenced, so it must
     * be non-null.
     */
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
        
        // InitEvent must run first so that the fields set below land on the freshly initialised
        // event before it is stored.
        synchronized(this) {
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
        // InitEvent must run before the cnr and ssid are assigned.
        synchronized(this) {
            InitEvent(notif,TRecType.RTP_PREMIUM_LOGIN_SUCCESS);
            mEvent.cnr = cnr;
            mEvent.ssid = spotId;
            return StoreEvent(notif);
        }

    }

    /**
     * Every query through WfBehaveMeta, the notification and the UI runs before the lock is taken.
     * The lock covers only the measurement state.
     */
    private int Handle_CALLSBACK(CellNetworkConnected notif)
    {
        if(WfLog.mLevel>= 4)
        {
            WfLog.Debug("BehaviorMgr", "CellNetworkConnected. decision-counter=" + mIncompleteMeasurements.mCellDecisionCounter + "," +
                    "screen=" + mScreenState);
        }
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
        // Stays -1 (not valid) when no cell data is available. It becomes 0 once cellItf is
        // present.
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
            // Virtual sessions are not reported to the UI. They also skip the battery reading,
            // which is -1 for them.
            if(virtualSession == false)
            {
                // Note the cell connection straight to UI
                mUxt.OnCellConnected(cellItf, 0, rx, tx, localTime);
            }

        }
        int batteryPercentPercent = (virtualSession==true ? -1:
                WfBehaveMeta.GetBatteryChargePercent_CALLSBACK());

        ConnMeasurement conn;
        synchronized (this) {
            // The no-connection measurement is closed before the cell session is marked connected
            // and started.
            EndNoConnMeasurement(localTime, provisionId, group, batteryPercentPercent);

            mCellConnected = true;

            // A connectionId of -1 means no id is assigned yet. Only then is a new id promoted
            // from the persisted counter; an existing id is kept.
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
            // A positive decision counter marks this connection as deliberate.
            if (mIncompleteMeasurements.mCellDecisionCounter > 0)
            {
                OnDeliberateCellConnectionStart();
            }

            LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
            // Negative rx or tx marks the session's traffic as not meaningful. The subtech and
            // start signal are then also left unset.
            if(rx>=0 && tx>=0)
            {
                Traffic initialTraffic = new Traffic(rx,tx);
                cellSession.InitTrafficAndStartMeasuringThroughput(localTime,initialTraffic);
                cellSession.SetCellSubtech(cellSubTech, localTime);
                cellSession.SetTotalAndThroughput(localTime, rx, tx);
                if(cellItf!=null)
                {
                    // RSSI in dBm is narrowed to a byte, so only values from -128 to 127 keep
                    // their value.
                    mCellMeasurement.SetCellSubTechStartSignal(cellSubTech,(byte)cellItf.GetRssi_dBm());
                }
            }
            else
            {
                if(WfLog.mLevel >= 2)
                {
                    WfLog.Warn("BehaviorMgr","CellNetworkConnected got negative traffic values. Traffic on this session would not be measured");
                }
                cellSession.SetTrafficMakesSense(false);

            }
            // accumulate traffic on the current cell connection

            Traffic wefiOwnTraffic  = new Traffic(notif.WefiRx(), notif.WefiTx());
            // Runs whether or not rx/tx were valid. The wefi-own traffic is keyed by the
            // connection id chosen above.
            SaveAndInitWefiOwnTraffic(localTime, wefiOwnTraffic, mCellMeasurement.connectionId);
            conn = mCellMeasurement;

            SetWifiInfo(msr,numCandidates,numTotal,apData.GetLastWifiScanTime());

            SetCellData(msr, cellData);
            SetSignalAndGrade(conn, cellData, virtualSession);
            // The temp cell record is stored before the incomplete measurements are persisted.
            StoreTempCell();
            mIncompleteMeasurements.StoreSelf();
            return 0;
        }
    }
    
    /**
     * Same sequence as the cell handler, but without a UI report. Here the traffic counters are
     * read inside the lock.
     */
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
        int batteryPercentPercent = (virtualSession==true?-1:
                WfBehaveMeta.GetBatteryChargePercent_CALLSBACK());
        synchronized(this) {
            EndNoConnMeasurement(localTime, provisionId, group, batteryPercentPercent);

            mWimaxConnected = true;

            // A connectionId of -1 means unassigned. A new id is promoted only in that case.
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
                // Negative rx or tx disables traffic measurement for this wimax session.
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
    
     /**
      * Any state other than activated or deactivated maps to MH_UNKNOWN. A null state throws
      * NullPointerException from the enum switch.
      */
     private TMobileHs MobileHs(TMobileHotspotState mobileHotspotState)
    {
        TMobileHs hs;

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

    /**
     * Fills the fields shared by cell and wimax sessions.
     */
    private void SetCommonParamsOnSessionStart(long localTime, MsrBase msr,
                                               TConnFilter connFilter, ArrayList<CnrScan> apList,
                                               int batteryChargePercent, TBatteryChargingState batteryChargeState,
                                               WimaxData wimaxData)
    {
        SetAccessPoints(msr, apList);
        msr.crTmLcl = localTime;
        // The value is narrowed to a byte. 0..100 and the -1 used for virtual sessions both fit.
        msr.batteryPercentBegin = (byte)batteryChargePercent;
        msr.batteryCharge = batteryChargeState;
        msr.connFilter = connFilter;
        msr.wimaxData = wimaxData;
        // Server time is derived only when a server time is known. Example: local 1,000,500 with
        // LocalMinusServer 500 gives crTmSrvr 1,000,000. Otherwise it is -1.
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

    /**
     * An empty list is stored as null, so later code only needs to test for null. A null list
     * stays null.
     */
    private void SetAccessPoints(MsrBase msr, ArrayList<CnrScan> lst)
    {
        // remove an empty list
        msr.apList = lst!=null && lst.size()==0 ? null : lst;
    }

    /**
     * Copies the cnr from the new list onto APs with the same bssid in the stored list. APs
     * missing from the new list keep their old cnr, and APs only in the new list are not added.
     */
    private void UpdateAccessPoints(MsrBase msr, ArrayList<CnrScan> newApList)
    {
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

    /**
     * Returns null for a null list. When bssids repeat, the last entry wins.
     */
    private static HashMap<Bssid, CnrScan> CnrScanMapFromList(ArrayList<CnrScan> apList)
    {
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
    /**
     * Grades start at -1 and the comparison is strict. So the first AP with the highest grade wins
     * a tie, and an AP graded -1 or lower is never chosen. With a null list, the conn fields are
     * left unchanged.
     */
    private void FindBestGradeCnrs(ConnMeasurement conn)
    {
        CnrScan bestGradeCnr = null;
        CnrScan bestCandidateGradeCnr = null;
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
                // Only an isCandidate value of exactly 1 counts as a candidate.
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

    /**
     * If any AP with a nonzero cnr matches the best-grade cnr recorded from the previous list,
     * this list is dropped and the record is kept. Otherwise this list's best-grade cnr becomes
     * the new record. A null list resets the record to -1.
     */
    private void DeleteCnrListIfPreviousBestGradeCnrStillSeen(MsrBase msr)
    {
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
                // A cnr of 0 is never compared or recorded.
                if(cnr == 0)
                {
                    // skip APs without a cnr
                    continue;
                }
                if(cnr == mBestGradeCnrInPreviouslySentApList)
                {
                    // previously sent best-grade is still present, no reason to re-send
                    KeepUnreportedFailureCounters(msr);
                    // The failure counters are kept while msr.apList is still set. Only after that
                    // is the list cleared.
                    msr.apList = null;
                    if(WfLog.mLevel >= 4)
                    {
                        WfLog.Debug("BehaviorMgr", "Best-grade cnr "+cnr +" in previously sent list still seen. AP list deleted.");
                    }
                    return;
                }
                int grade = ap.getQualityGrade();
                if(grade > bestGrade)
                {
                    bestGrade = grade;
                    bestGradeCnr =cnr;
                }
            }
            // Becomes -1 when every AP was skipped or had a grade of -1 or lower.
            mBestGradeCnrInPreviouslySentApList = bestGradeCnr;
            if(WfLog.mLevel >= 4)
            {
                WfLog.Debug("BehaviorMgr","Best-grade cnr in AP list: "+mBestGradeCnrInPreviouslySentApList);
            }
        }
    }

    /**
     * WCD_SWITCHED_OFF maps to WIFI_OFF and WCD_SWITCHED_ON to WIFI_ON. Every other card state
     * maps to WST_UNKNOWN.
     */
    private TWiFiStateType ConvertWiFiCardState()
    {
        return (mWiFiCardState==TWiFiCardState.WCD_SWITCHED_OFF) ? TWiFiStateType.WST_WIFI_OFF :
               (mWiFiCardState==TWiFiCardState.WCD_SWITCHED_ON ? TWiFiStateType.WST_WIFI_ON:
                 TWiFiStateType.WST_UNKNOWN);
    }

    private void SetWifiInfo(MsrBase msr,byte numCandidates, int numTotal, long lastScanTime)
    {
        // A total of zero or less counts as no Wi-Fi around.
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
        // Consistency is checked last, after all the Wi-Fi fields are set.
        ValidateWifiDataConsistency(msr,lastScanTime);
    }

}
