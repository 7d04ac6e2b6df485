package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.Bandwidth;
import com.bratenor.behave.notif.BaseNotif;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.behave.notif.CnrChange;
import com.bratenor.behave.notif.CnuChange;
import com.bratenor.behave.notif.ConnectedDevices;
import com.bratenor.behave.notif.ConnectedPeersNotif;
import com.bratenor.behave.notif.TBandwidthType;
import com.bratenor.behave.notif.WeFiVersionUpdate;
import com.bratenor.behave.notif.WiFiNetworkConnected;
import com.bratenor.behave.notif.WiFiNetworkDisconnected;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.types.hes.TRecType;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.uxt.WfUxtItf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WimaxData;

class BehaviorMgr implements BehaviorMgrItf, WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, WfAsyncItf {

    /**
     * Formats a time gap given in milliseconds as a readable string
     * @param name The label to put in front of the value
     * @param stamp The time gap in milliseconds
     * @return The time gap string representation
     */
    private static String TimeGapString(String name, long stamp) {
        StringBuilder sb = new StringBuilder(name);
        sb.append(" = "); sb.append(stamp);
        sb.append('(');
        long stmp = stamp;
        // A negative gap is printed as a '-' followed by the breakdown of its magnitude; the raw
        // value before the parenthesis keeps its sign.
        if (stmp < 0){
                sb.append('-');
                stmp = -stmp;
        }
        // Years are taken as 365 days. For example, 90061001 ms gives "name = 90061001(1 days and
        // 01:01:01.001)".
        long year    =  stmp / ( 1000L * 60 * 60 * 24 * 365);
        long days    = (stmp % ( 1000L * 60 * 60 * 24 * 365)) / (1000L * 60 * 60 * 24);
        long hours   = (stmp % (1000L * 60 * 60 * 24)) / (1000L * 60 * 60);
        long minutes = (stmp % (1000L * 60 * 60))  / (1000L * 60);
        long seconds = (stmp % (1000L * 60))       / 1000;
        long ms      =  stmp % 1000L;

        if (year > 0){
                sb.append(year); sb.append(" years, ");
        }
        // Days are printed whenever years are, even when the day count is 0.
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
            // Milliseconds are padded to three digits, so 7 prints as 007.
            if (ms < 100)
                    sb.append('0');
            if (ms < 10)
                    sb.append('0');
            sb.append(ms);
        sb.append(')');
        return sb.toString();
    }

    /**
     * This is the item limit used when deciding whether a file-limit recovery can be reported.
     */
    private int mMaxItems = 300;
    private WfUxtItf mUxt;
    private WifiMeasurement mWiFiMeasurement = null;
    private Event mEvent = null;
    private Storage mStorage = null;
    private PendingItems mPendingItems = null;
    private BehaveParams mPersist = null;
    private IncompleteMeasurements mIncompleteMeasurements;

    private long mWeFiOwnTrafficCurrConnectionId;
    private long mWeFiOwnTrafficPrevConnectionId;
    private Traffic mWeFiOwnTrafficPrevConnectionTraffic;

    private int Handle(CnrChange notif){
        Bssid bssid = notif.GetBssid();
        // A null BSSID returns 1 and leaves the measurement unchanged.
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
	        mWiFiMeasurement.OnCnrChange(notif.Cnr(), notif.GetBssid());
	        StoreTempWiFi();
	    }
        return 0;
    }

    private int Handle(CnuChange notif){
        if (WfLog.mLevel >= 2) {
            WfLog.Warn("BehaviorMgr", "CnuChange notification is obsolete. Ignored");
        }
        // The notification has no effect but still reports success.
        return 0;
    }

    private int Handle(ConnectedDevices notif) {
        if (WfLog.mLevel >= 4){
            WfLog.Debug("BehaviorMgr", "ConnectedDevices notification, num=" + notif.NumDevices());
        }
        synchronized (this) {
	        mWiFiMeasurement.connDev = notif.NumDevices();
	        // This notification carries only a count, so any mask from an earlier peer list is
	        // cleared.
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
            // The mask is cleared first, so the error path below leaves it at 0 and never stores
            // the measurement.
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
                    // The byte is signed, so the int can be negative, but masking with 0x3f still
                    // yields 0..63. For example, a last octet of 0xC5 becomes -59, and -59 & 0x3f
                    // = 5, which sets bit 5.
                    int macLastOctot = (int) macAr[5];
                    int shift = (macLastOctot) & 0x3f;
                    // Different addresses with the same low 6 bits share one bit, so the number of
                    // set bits can be lower than connDev.
                    long uniqueMask = 1L << shift;

                    // Duplicate detection relies on Bssid equality as used by HashMap; only the
                    // key set matters, not the values.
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
	        if (type != TBandwidthType.BTP_ACTIVE) {
	            if (WfLog.mLevel >= 1) {
	                WfLog.Err("BehaviorMgr", "Non-active bandwidth measurement not yet supported. Type="
	                        + WfEnumToString.ConnTypeStr(connType));
	            }
	            // Returning from inside the synchronized block releases the monitor.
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
	                // No measurement exists for the active type, so the value is dropped and 0 is
	                // still returned.
	                if (msr != null){
	                        msr.bw = bw;
	                        StoreTempMeasurementByConnType(activeConnType);
	                }
	            }
	            return 0;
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
        HandleWiFiNetworkConnected_CALLSBACK(localTime, ap, traffic, wefiOwnTraffic, TVirtualSession.VS_NON_VIRTUAL_SESSION);
        // Called after the handler's lock is released, with the counters read from the
        // notification's total traffic.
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
        // All meta data is gathered before taking the lock, so these callbacks run without holding
        // this object's monitor.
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
	        // The no-connection measurement ends at the connection time, before the Wi-Fi
	        // measurement is filled in.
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
	        mWiFiMeasurement.SetInetConnected(true);
	        // Virtual sessions keep the session type and internet state of the connection they
	        // continue.
	        if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION) {
	            mWiFiMeasurement.SetSessionTypeByConnMode(connMode);
	            // internet status is not known yet at this point
	            HandleInternetConnectionState( false, false);
	        }
	        LayerTwoConn wifiSession = mIncompleteMeasurements.mWiFiSession;
	        wifiSession.InitTrafficAndStartMeasuringThroughput(localTime, traffic);
	        // This uses mWiFiMeasurement.connectionId as it stands after SetWifiMeasurementData
	        // above.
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
        // If either counter is negative, WeFi own traffic is not measured for the whole session.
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

        // The snapshot is taken before InitWefiOwnTraffic, so it reflects the connection that is
        // ending.
        KeepWeFiOwnTrafficFromPrevConnection(connectionId);
        InitWefiOwnTraffic(localTime, wefiOwnTraffic);
    }

    private void KeepWeFiOwnTrafficFromPrevConnection(long connectionId) {
        // Only one previous connection is remembered; a second switch overwrites it.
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
        Traffic traffic = new Traffic();
        // The kept traffic can be read only once. Any call, matching or not, clears it, and a
        // mismatch returns zero traffic.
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

		// Meta values are read before the lock so the callbacks run outside it.
		int provisionId = ProvisionId_CALLSBACK();
		int group = WfBehaveMeta.ActivePackageGroup_CALLSBACK();
		int batteryChargePercent = WfBehaveMeta.GetBatteryChargePercent_CALLSBACK();

        synchronized (this) {
            HandleEndOfWiFiConnection(notif, notif.Reason(), notif.VirtualSession(), provisionId, group, batteryChargePercent);
        }

        // The no-connection measurement starts only for real disconnects, after the lock is
        // released; a virtual session switch goes straight to the next connection.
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
            // The event must be initialised before clVer is set, or the version would be
            // overwritten. The store result is returned to the caller.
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
	        if (notif.Success()) {
	            try {
	                mStorage.PurgeData();
	            } catch (IOException e) {
	                if (WfLog.mLevel >= 2)
	                    WfLog.Warn("BehaviorMgr", "Failed to purge data: " + e.toString());
	                err = -1039;
	            }
	        }
	        // Pending items are stored whether or not the report succeeded. A purge failure only
	        // skips the limit events; the method still returns 0.
	        StorePendingItems();
	        if (err == 0) {
	            long lastExceeded = this.mPersist.getLastLimitExceededMs();
	            if (lastExceeded != 0) {
	                // items have been sent, lets check the level
	                int numItems = mStorage.NumItems() + mPendingItems.NumItems();
	                // With the default mMaxItems of 300, recovery is reported only when at most
	                // 298 items are stored or pending.
	                if (numItems < mMaxItems - 1 ){
	                    // The exceeded event is created first because CreateLimitRecoverEvent
	                    // resets the persisted time to 0. The exceeded event is stamped with the
	                    // original exceed time, not the report time.
	                    CreateLimitExceededEvent(lastExceeded);
	                    CreateLimitRecoverEvent(notif.LocalTimeMsSince1970());
	                }
	            }
	        }
	        return 0;
        }
    }
    private void CreateLimitExceededEvent(long localTime){
        InitEvent(localTime, TRecType.RTP_FILE_LIMIT_EXCEEDED);
        StoreEvent(localTime);
    }

    private void CreateLimitRecoverEvent(long localTime){
        InitEvent(localTime, TRecType.RTP_FILE_LIMIT_RECOVERED);
        if (this.mPersist.getLastLimitExceededMs() != 0) {
             // For example, exceeded at 1000 and recovered at 61000 gives a duration of 60000 ms.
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
        // This overload always computes the duration.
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

        // A disconnect with no active Wi-Fi connection is a no-op, so repeated disconnect
        // notifications are harmless.
        if (!mWiFiMeasurement.IsConnected()) {
            if (WfLog.mLevel >= 4){
                WfLog.Debug("BehaviorMgr", "HandleEndOfConnection called when there "
                        + "was no Wi-Fi connection");
            }
            return 0;
        }
        LogEndOfWiFiConnection(localTime, computeDuration, reason);
        mUxt.OnWifiDisconnected(localTime);
        // The reason is set before the measurement is concluded so it is part of the concluded
        // record.
        mWiFiMeasurement.disconnectReason = (byte) reason.FromEnumToInt();
        ConcludeWiFiMeasurement(localTime, computeDuration, provisionId, group, batteryChargePercent);
        // Only a real disconnect in the internet-found state returns to idle; virtual sessions and
        // other states are left as they are.
        if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION && mIncompleteMeasurements.mWeFiState == TWeFiState.EInternetFoundOnWiFi){
            mIncompleteMeasurements.mWeFiState = TWeFiState.EIdle;
        }
        // Traffic is zeroed before the measurement is restarted, and the incomplete measurements
        // are stored last so the stored state reflects both.
        ZeroWiFiTraffic();
        RestartWiFiMeasurement("End of Wi-Fi connection", virtualSession);
        mIncompleteMeasurements.StoreSelf();

        return 0;
    }

}
