package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.CellNetworkDecidedByWeFi;
import com.bratenor.behave.notif.CellNetworkDisconnected;
import com.bratenor.behave.notif.CellTechChanged;
import com.bratenor.behave.notif.WimaxNetworkDisconnected;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TCellAround;
import com.bratenor.types.hes.TCellDataState;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TWiFiAroundType;
import com.bratenor.types.hes.TWiFiStateType;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.uxt.WfUxtItf;
import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WeFiHesConv;
import wefi.cl.WimaxData;

/*************************************************
  B e h a v i o r  M a n a g e r
***************************************************/

class BehaviorMgr implements BehaviorMgrItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf
{
    private long mWefiVersion = 0L;
//! Minimal allowed length of a session which is measured by No Connection measurement. If it is too short - it is disregarded.
    private long mMinSessionMilli = 15000L;
    private WifiMeasurement mWiFiMeasurement = null;
    private NoConnMeasurement mNoConnMeasurement = null;

    private CellMeasurement mCellMeasurement = null;
    private WimaxMeasurement mWimaxMeasurement = null;
    private HashMap<Bssid, Integer> mUnreportedNumConnFailures;
    private HashMap<Bssid, Integer> mUnreportedNumInetFailures;
    private long mWiFiCardStateChangeLocalTime;
    private boolean mCellConnected = false;
    private boolean mWimaxConnected = false;
    private IncompleteMeasurements mIncompleteMeasurements;
    private WfUxtItf mUxt;
    private BehaveParams mPersist = null;

    /**
     * Counts cell decisions in the persisted incomplete-measurement state. Only the first decision
     * can start a cell measurement, and later ones may switch to Wi-Fi.
     */
    private int Handle_CALLSBACK  (CellNetworkDecidedByWeFi notif)
    {
        int error = 0;

        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "CellNetworkDecidedByWeFi. decision-counter=" + mIncompleteMeasurements.mCellDecisionCounter);

        // The connection mode is fetched before the lock is taken. Only the state changes run
        // under the lock.
        TConnMode connMode = WfBehaveMeta.GetConnMode_CALLSBACK();
        synchronized(this)
        {
            mIncompleteMeasurements.mCellDecisionCounter ++;
            if( mIncompleteMeasurements.mCellDecisionCounter == 1 ) {
    // First cell decision: start the cellular measurement if the cell is already connected.
                if( mCellConnected ){
                    mCellMeasurement.SetSessionTypeByConnMode( connMode );
                    OnDeliberateCellConnectionStart();
                }
            }
            else { // Cellular decision is repeated
                if( mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision ){
    // Switch to Wi-Fi measurement.
                    RestartWiFiMeasurement( "No Wi-Fi connection is better than cell", TVirtualSession.VS_NON_VIRTUAL_SESSION );
               }
            }
            // The flag is cleared on every decision, so it affects at most the next repeated
            // decision.
            mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = false;

            StoreTempCell();
            mIncompleteMeasurements.StoreSelf();
        } // synchronized

       return error;
    }

    //
    // U T I L I T I E S
    //
    private void StartNoConnMeasurement_CALLSBACK( long timeOfChange_LocalTimeMsSince1970 )
    {
        if ( WfLog.mLevel >= 4 ) WfLog.Debug("BehaviorMgr", "StartNoConnMeasurement");

        // All platform queries run before the lock, so the lock covers only the measurement
        // fields.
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
            // Does nothing unless there is no Wi-Fi connection and no other measurement is
            // running. This keeps at most one no-connection session open.
            if( ( ! InNoConnMeasurement() ) && ( ! InCellMeasurement() ) && ( ! InWimaxMeasurement() ) && ( !mWiFiMeasurement.IsConnected() ) ){
    // Currently not connected to any Internet AND not in any other measurement.
                mNoConnMeasurement.SetConnectionId( mPersist.PromoteConnectionId(), TVirtualSession.VS_NON_VIRTUAL_SESSION );

                MsrBase msr = mNoConnMeasurement;
                SetCommonParamsOnSessionStart( timeOfChange_LocalTimeMsSince1970, msr, connFilter, apList, batteryPercent, batteryState, wimaxData );
                mNoConnMeasurement.SetSessionTypeByConnMode( connMode );
                SetWifiInfo( msr, numWiFiCandidates, totalApAround, apData.GetLastWifiScanTime() );
                SetCellData( msr, cellData );

                // The temporary session is stored before the incomplete-measurement state that
                // refers to it.
                StoreTempNoConn();
                mIncompleteMeasurements.StoreSelf();
            }
        }
    }

    private void EndNoConnMeasurement( long localTime, int provisionId, int group, int batteryChargePercent )
    {
        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "EndNoConnMeasurement");

        // Calls made while no session is running are only logged. Nothing is persisted in that
        // case.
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
        // Duration is measured from the session's creation time. For example, a start at 1000 and
        // an end at 12000 gives 11000 ms, which is below the 15000 ms minimum, so nothing is
        // stored.
        long duration = localTime - mNoConnMeasurement.crTmLcl;
        MsrBase msr = mNoConnMeasurement;
        // A measurement is dropped only by its length. Its per-BSSID failure counts are saved so
        // they are not lost.
        if( duration < mMinSessionMilli ){
    // Too short to be reported: keep its failure counters for the next reported measurement.
            KeepUnreportedFailureCounters( msr );
            if( WfLog.mLevel >= 4 )
                WfLog.Debug("BehaviorMgr", "Conclude no-conn measurement: ignored: duration (" + duration + ") less than allowed minimum (" + mMinSessionMilli + " milli).");
        }
        else {
            // Pending counts from earlier dropped sessions must be merged before the measurement
            // is stored, or they would never be reported.
            AddUnreportedFailureCounters( msr );
            mNoConnMeasurement.provId = provisionId;
            mNoConnMeasurement.group = group;
            mNoConnMeasurement.duration = duration;
            mNoConnMeasurement.wefiVersion = mWefiVersion;
            mNoConnMeasurement.batteryPercentEnd = (byte)batteryChargePercent;
            DeleteCnrListIfPreviousBestGradeCnrStillSeen( msr );
            int err = StoreNoConnMeasurement( localTime );
            if( WfLog.mLevel >= 4 )
                WfLog.Debug("BehaviorMgr", "StoreCellMeasurement returned " + err);
        }
        // Runs for both short and stored sessions, so a new no-connection session always follows a
        // concluded one.
        RestartNoConnMeasurement( reason );
    }

    /**
     * Only positive counts are recorded. Counts for the same BSSID add up across consecutive
     * dropped sessions.
     */
    private void KeepUnreportedFailureCounters( MsrBase msr )
    {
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

    /**
     * A BSSID with no entry counts as 0. For example, 2 stored plus 3 new gives 5.
     */
    private void UpdateUnreportedCounter( Bssid bssid, HashMap<Bssid, Integer> unreportedFailureCounters, int counter )
    {
        int numConnFailureVal = 0;
        Integer numConnFailureInt = unreportedFailureCounters.get( bssid );
        if( numConnFailureInt != null )
            numConnFailureVal = numConnFailureInt;
        if( WfLog.mLevel >= 4 )
            WfLog.Debug("BehaviorMgr", "update " + ( unreportedFailureCounters == mUnreportedNumConnFailures ? "conn" : "inet" ) + " fail count: was " + numConnFailureVal + ", now " + ( numConnFailureVal + counter ));
        numConnFailureVal += counter;
        unreportedFailureCounters.put( bssid, new Integer( numConnFailureVal ) );
    }

    /**
     * Adds the pending counts to each listed AP. For example, 2 pending connection failures plus 1
     * seen on the AP gives 3 reported.
     */
    private void AddUnreportedFailureCounters( MsrBase msr )
    {
        ArrayList<CnrScan> apList = msr.apList;
        // With no AP list, the pending counts stay in the maps for a later measurement.
        if( apList != null ){
            int listSize = apList.size();
            for( int i = 0; i < listSize; i++ ){
                CnrScan ap = apList.get( i );
                Bssid bssid = WeFiHesConv.HessianToBssid( ap.getBssid() );
                ap.setNumConnFailure( ap.getNumConnFailure() + GetUnreportedCounter( bssid, mUnreportedNumConnFailures ) );
                ap.setNumInetFailure( ap.getNumInetFailure() + GetUnreportedCounter( bssid, mUnreportedNumInetFailures ) );
            }
            // Both maps are cleared once any AP list is present. Pending counts for BSSIDs that
            // are not in this list are discarded, not carried further.
            mUnreportedNumConnFailures.clear();
            mUnreportedNumInetFailures.clear();
        }
    }

    /**
     * Returns 0 for a BSSID that has no pending count.
     */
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
            // Both values are reset whether or not the report is made.
            toMeas.wifiState = TWiFiStateType.WST_UNKNOWN;
            toMeas.wifiAround = TWiFiAroundType.WAT_UNKNOWN;
            if ( WfLog.mLevel >= 4 )
                WfLog.Debug("BehaviorMgr", "Wi-Fi card is off but Wi-Fi Around is true - setting both to unknown");

            // The absolute gap is used because either update may come first. For example, a card
            // change at 100000 and a scan at 140000 give 40000, which is over 30000 and raises a
            // developer crash report.
            long updatesTimeDifference = apListTime - mWiFiCardStateChangeLocalTime;
            if( updatesTimeDifference < 0L )
                updatesTimeDifference = -updatesTimeDifference;
            if( updatesTimeDifference > 30000L )
            {
                StringBuilder subject = new StringBuilder( "Wi-Fi card off but AP scan list is non-empty: too much time between card state and scan results updates." );
                StringBuilder details = new StringBuilder( "Update times: card state=" );
                details.append( mWiFiCardStateChangeLocalTime ).append( ", scan aresults=" ).append( apListTime ).append( ", max allowed=" ).append( 30000L );
                if( WfLog.mLevel >= 2 )
                    WfLog.Warn("BehaviorMgr", subject.append( " " ).append( details.toString() ));
                Throwable t = null;
                WfLog.CreateCrashReport( TCrashReportType.CRT_DEVELOPER, subject.toString(), t, details.toString() );
            }
        }
    }

    private void SetCellData( MsrBase aMeas, CellData aData )
    {
        aMeas.cellData =  aData == null ? null : aData;
        }

    private void SetSignalAndGrade( ConnMeasurement conn, CellData cellData, boolean virtualSession )
    {
        // Virtual sessions and missing cell data leave the start signal and grade unchanged.
        if( cellData != null && ! virtualSession ){
            conn.SetStartRssi( cellData.getSignal() );
            conn.connectedGrade = (short)cellData.getQualityGrade();
           }
    }

    /**
     * Fits the count into a signed byte. Any negative value becomes -1 and values above 127 are
     * capped, so 300 becomes 127.
     */
    private byte GetNumWiFiCandidatesInByte( BehaviorApProviderDataItf apData )
    {
        int num;
        byte ret;

        num = apData.GetNumWiFiCandidates();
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
        // The quality grade is added only when cell data exists, because a null interface yields
        // null data.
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

    /**
     * A null interface gives null, so the measurement then carries no cell data.
     */
    private static CellData WfCellItf2CellData( WfCellItf cellItf )
    {
        CellData ret;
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

    /**
     * GSM and CDMA identifiers share the same three fields: PLMN or SID, LAC or NID, and CID or
     * BSID. Any other technology leaves the location unset.
     */
    private static void SetCellStationLocation( WfCellItf cellData, CellData toMeasure )
    {
        StringBuilder areaId = new StringBuilder( "" );
        StringBuilder fcnLocationId = new StringBuilder( "" );
        int fcnInfo;

        TCellTech tch = cellData.GetTech();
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

        virtualSession = ( notif.VirtualSession() == TVirtualSession.VS_VIRTUAL_SESSION );
        int batteryPercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();
        synchronized( this ) {
            // The reason is set before concluding so the stored measurement includes it.
            mWimaxMeasurement.disconnectReason = (byte) notif.Reason().FromEnumToInt();
            ConcludeWimaxMeasurement(  notif.LocalTimeMsSince1970(), provId, group,  batteryPercent, notif.VirtualSession() );
            // Set after concluding, so it applies to the next WiMAX session state.
            mIncompleteMeasurements.mWimaxSession.SetTrafficMakesSense( true );

            mWimaxConnected = false;

            mIncompleteMeasurements.StoreSelf();
        } // synchronized

        // Runs after the lock is released. The called method gathers its data unlocked and then
        // takes the lock itself.
        if( virtualSession )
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
        // The UXT layer is told only about non-virtual disconnects, and this happens outside the
        // lock.
        if( ! virtualSession )
            mUxt.OnCellDisconnected( timeOfChange_LocalTimeMsSince1970 );
        synchronized( this )
        {
             mCellMeasurement.disconnectReason = (byte) notif.Reason().FromEnumToInt();
            LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
            // The subtech is closed at the disconnect time before concluding, so the last subtech
            // interval ends there.
            cellSession.SetCellSubtech( TCellSubTech.CST_UNKNOWN, notif.LocalTimeMsSince1970() );
            ConcludeCellMeasurement( notif.LocalTimeMsSince1970(), provId, group, batteryPercent, notif.VirtualSession() );

            cellSession.SetTrafficMakesSense( true );

            // Cleared only after concluding, so the conclusion still sees the session as
            // connected.
            mCellConnected = false;
            mIncompleteMeasurements.StoreSelf();
        } // synchronized

        // A no-connection session starts only for a real disconnect, and only after the cell state
        // has been persisted.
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

        // The UXT layer is told about every tech change, even when no cell measurement is running.
        mUxt.OnCellTechChange( cellData, 0, rxd_byte, txd_byte, trafficTimeMsSince1970 );

        int error = 0;
        synchronized( this )
        {
            if( InCellMeasurement() )
            {
        // Account the traffic up to now first and only then record the tech change.
                error = HandleTrafficCell( trafficTimeMsSince1970, rxd_byte, txd_byte );
                // On a traffic error the method returns early, and neither the subtech nor the
                // throughput is updated.
                if( error != 0 ){
                    if( WfLog.mLevel >= 4 )
                        WfLog.Debug("BehaviorMgr", "CellTechChanged: aborted. HandleTrafficCell returned " + error );
                    return error;
                }
                LayerTwoConn cellSession = mIncompleteMeasurements.mCellSession;
                cellSession.SetCellSubtech( subTech, trafficTimeMsSince1970 );
                // Totals are recorded at the same timestamp as the subtech switch, so both
                // intervals line up.
                cellSession.SetTotalAndThroughput( trafficTimeMsSince1970, rxd_byte, txd_byte );
                mCellMeasurement.OnCellTechChanged( tech, subTech, signal );
            }
             }
        return error;
    }

    private void OnDeliberateCellConnectionStart()
    {
        // The state change is persisted right away so it survives a restart.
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
}
