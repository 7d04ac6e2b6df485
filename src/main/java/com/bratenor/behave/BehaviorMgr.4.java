package com.bratenor.behave;
import com.bratenor.behave.notif.SyncTime;
import com.bratenor.behave.notif.TrafficApplications;
import com.bratenor.behave.notif.TrafficCell;
import com.bratenor.behave.notif.TrafficWiFi;
import com.bratenor.behave.notif.TrafficWimax;
import com.bratenor.behave.notif.WeFiConnectingResult;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.uxt.WfUxtItf;
import java.util.ArrayList;

import wefi.cl.CellData;
import wefi.cl.CnrScan;
import wefi.cl.WimaxData;

class BehaviorMgr implements BehaviorMgrItf,
		WfSystemStateMgrObserverItf, WfTimePollingThreadObserverItf, 
		WfAsyncItf  {
	
	private WfUxtItf mUxt;
	/**
	 * The cast makes the multiplication long. 1000 * 60 * 60 = 3,600,000 ms, one hour.
	 */
	private long mMaxSessionMilli = (long) 1000 * 60 * 60;
	private WifiMeasurement mWiFiMeasurement = null;
	private CellMeasurement mCellMeasurement = null;
	private WimaxMeasurement mWimaxMeasurement = null;
	private BehaveParams mPersist = null;
	private boolean mWeFiStarted = false;
	private IncompleteMeasurements mIncompleteMeasurements;
	private WfSampleList mTrafficSampleList;
	private boolean mWefiTrafficExceedingConnectionTrafficAlreadyReported;
	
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
		// Virtual sessions keep the previous grade and start RSSI, and report battery level -1.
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
		boolean hasConnStart = (mIncompleteMeasurements.mWeFiConnnectingStart != 0);
		boolean hasApStart = (mIncompleteMeasurements.mApStart != 0);
		boolean isAutomatic = (connectionMode == TConnMode.WCM_AUTOMATIC);
		
		// Both intervals need nonzero start stamps and automatic mode. For example, connecting
		// start 10,000, AP start 12,500 and now 15,000 give totalConnTm 5,000 and apConnTm 2,500.
		if (hasConnStart && hasApStart && isAutomatic)
		{
			
			mWiFiMeasurement.totalConnTm = timeLcl - mIncompleteMeasurements.mWeFiConnnectingStart;
    		mWiFiMeasurement.apConnTm = timeLcl - mIncompleteMeasurements.mApStart;
    		if(WfLog.mLevel >= 4)
    			WfLog.Debug("BehaviorMgr", "Intervals computed");
		}
		else {
			// Only totalConnTm is marked -1; apConnTm keeps its previous value.
			mWiFiMeasurement.totalConnTm = -1;
			if(WfLog.mLevel >= 4)
				WfLog.Debug("BehaviorMgr", "Not computing intervals (connStart="+hasConnStart + ",apStart=" + hasApStart
								+ ",auto=" + isAutomatic);
		}				
		mWiFiMeasurement.SetConnected(timeLcl,
				selectedNetwork.GetCnr(), selectedNetwork.GetBssid(), selectedNetwork.GetSsid());
		// Stored after SetConnected so the saved copy includes the connected state.
		StoreTempWiFi();

	}

	private static String BssidString(Bssid bssid)
	{
		// Keeps the log line from failing when the notification has no BSSID.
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

	private int HandleTrafficCurrentConnection(TConnType mConnType, boolean weFiTraffic,
			long localTimeMsSince1970, long rx, long tx,
			LayerTwoConn session, boolean trafficBelongsToCurrentConnection) {
        if(WfLog.mLevel >= 5){
			WfLog.Noise("BehaviorMgr", TrafficType(mConnType, weFiTraffic) + " traffic: "
					+ "time=" + localTimeMsSince1970
					+ ", rx=" + rx
					+ ", tx=" + tx);
        }
        // Negative counters and traffic from a connection that is not current both return 1 and
        // leave the session untouched.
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

		// Counters are cumulative totals. A report lower than the stored total, such as after a
		// counter reset, is not subtracted. Instead the session is rebased and this returns 0, not
		// 1.
		if( rx < prevTotal.mRx || tx < prevTotal.mTx )
		{
            if(WfLog.mLevel >= 2){
        		WfLog.Warn("BehaviorMgr", "rx=" + rx + ", tx=" + tx + ", prev rx = " + prevTotal.mRx + ", prev tx = " + prevTotal.mTx);
            }
			HandleTrafficDecrease(mConnType, weFiTraffic, localTimeMsSince1970, rx, tx, session);
			return 0;
		}

 		session.SetTotalAndThroughput(localTimeMsSince1970, rx, tx);
 		
		// WeFi's own traffic is not added to the traffic samples
		if(!weFiTraffic)
		{
			mTrafficSampleList.HandleTraffic(mConnType, localTimeMsSince1970, rx, tx);
		}
        if(WfLog.mLevel >= 5){
			WfLog.Noise("BehaviorMgr", LogTraffic(TrafficType(mConnType, weFiTraffic) + " measurement: " + " traffic not yet sent: ", session.NotSentYet()));
        }
        if(WfLog.mLevel >= 4)
        {
	        CheckIfWefiTrafficExceedsCurrentConnectionTraffic(mConnType, session, localTimeMsSince1970);
        }
		return 0;
	}
	
	/**
	 * Reports at most once while the flag stays set, and only for WiFi, cell or Wimax. Any other
	 * type keeps a start time of 0 and returns at once. The check runs only at debug log level 4
	 * or higher.
	 */
	private void CheckIfWefiTrafficExceedsCurrentConnectionTraffic(TConnType mConnType, LayerTwoConn session, long localTimeMsSince1970)
	{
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
		
		if (sessionStartTime <= 0)
		{
			return;
		}
		
		// 5 * 60 * 1000 = 300,000 ms, which fits in int arithmetic.
		final long FIVE_MINTUES = 5*60*1000;
		long sessionDuration = localTimeMsSince1970 - sessionStartTime;
		if (sessionDuration > FIVE_MINTUES && 
				!mWefiTrafficExceedingConnectionTrafficAlreadyReported)
		{
			Traffic connTraffic = session.NotSentYet();
			Traffic wefiTraffic = wefiSession.NotSentYet();
			// Compares only traffic not yet sent, so both sides cover the period since their last
			// send.
			if (connTraffic.mRx < wefiTraffic.mRx || connTraffic.mTx < wefiTraffic.mTx)
			{
				StringBuilder details = new StringBuilder();
				details.append("<< ");
				// Add Rx info
				if (connTraffic.mRx < wefiTraffic.mRx)
					details.append(TConnTypeStr(mConnType)).append(" rx = ").append(connTraffic.mRx)
							.append(", WeFi rx = ").append(wefiTraffic.mRx);
				// Both separators are always appended, so an empty pair appears when only one
				// direction exceeds.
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

		return HandleTrafficCurrentConnection(TConnType.CNT_CELL, false, localTimeMsSince1970, rx, tx,
				mIncompleteMeasurements.mCellSession, InCellMeasurement());
	}

	private int HandleTrafficWimax(long localTimeMsSince1970,
			long rx, long tx) {

		return HandleTrafficCurrentConnection(TConnType.CNT_WIMAX, false, localTimeMsSince1970, rx, tx,
				mIncompleteMeasurements.mWimaxSession, InWimaxMeasurement());
	}

	private int HandleWeFiOwnTraffic(long localTimeMsSince1970, long rx, long tx) {
		{
            // This code initializes own traffic of WeFi to match the current available notification values.
			LayerTwoConn wefiOwnTraffic = mIncompleteMeasurements.mWeFiOwnTraffic;
			Traffic wefiOwnTrafficTotal = wefiOwnTraffic.GetTotal();
			// Only a zero rx total triggers the baseline, so a session with rx 0 and nonzero tx is
			// also reinitialized. After this, the same rx and tx reach the handler equal to the
			// stored total and add nothing.
			if (wefiOwnTrafficTotal.mRx == 0)
			{
				if(WfLog.mLevel >= 4)
					WfLog.Debug("BehaviorMgr", "WeFi own traffic zero: init to current value, rx=" + rx + ", tx=" + tx);
				InitWefiOwnTraffic(localTimeMsSince1970, new Traffic(rx, tx));
			}
		}
		// WeFi's own traffic always counts as belonging to the current connection and is kept out
		// of the traffic samples.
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
	
	/**
	 * Rebases the session on the lower counters and marks everything as sent, so the drop is never
	 * reported as negative or double traffic. The session stays flagged as not making sense, and
	 * the sample list is cleared.
	 */
	private void HandleTrafficDecrease(TConnType mConnType, boolean weFiTraffic,
			long time, long rx, long tx, LayerTwoConn session) {
		if(WfLog.mLevel >= 2){
			WfLog.Warn("BehaviorMgr", TrafficType(mConnType, weFiTraffic) + " traffic: "
					+ "New traffic report has lower values than previous one."
					+ " Ignoring traffic on current measurement.");
		}
		boolean trafficMadeSenseBefore = session.TrafficMakesSense();
		
		session.SetTotal(time, rx, tx);
		session.MarkAllAsSent();
 		session.SetTrafficMakesSense(false);
 		// Persists only on the first transition to the not-sensible state, so repeated decreases
 		// do not store again.
 		if(trafficMadeSenseBefore)
 		{
 			mIncompleteMeasurements.StoreSelf();
 		}
		
		mTrafficSampleList.Reset();		
	}

	private int Handle(TrafficWiFi notif) {
		LogTrafficWiFi(notif);
    	long rx = notif.ReceivedBytes();
    	long tx = notif.SentBytes();
    	long timestamp = notif.LocalTimeMsSince1970();
    	// UXT is notified outside the lock here, while the cell handler notifies it inside the
    	// lock.
    	mUxt.OnWifiTraffic(rx, tx, timestamp);
    	
    	synchronized (this) {    	
    		return HandleTrafficWiFi(timestamp, rx, tx);
    	}
	}

	private int HandleTrafficWiFi(long localTimeMsSince1970, long rx, long tx) {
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
    	if(lst == null)
    		lst = new ArrayList<ApplicationTraffic>();
    	if(wefiTraffic != null)
    		lst.add(wefiTraffic);
    	// UXT receives the application list with WeFi's entry appended, and it is called before
    	// and outside the lock. It is called even when there is no WeFi entry.
    	mUxt.OnApplicationTraffic(notif.LocalTimeMsSince1970(), lst);
    	synchronized (this) {
    		if(wefiTraffic == null)
    			return 0;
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
        	// Must be computed and the old gaps read before the setters below overwrite the
        	// persisted times. The first sync is when all three stored times are zero.
        	boolean firstTime = mPersist.getLocalMs() == 0 && mPersist.getGmtMs() == 0 && mPersist.getServerMs() == 0;
    		long 	oldLocalGmtGap		= mPersist.LocalMinusGmt();
    		long 	oldGmtServerGap		= mPersist.GmtMinusServer();
			mPersist.setLocalMs( notif.LocalTimeMsSince1970());
			mPersist.setGmtMs( notif.GmtTimeMsSince1970());
			mPersist.setServerMs( notif.ServerTimeMsSince1970());
			long 	newLocalGmtGap		= mPersist.LocalMinusGmt();
			long 	newGmtServerGap		= mPersist.GmtMinusServer();
			// Compares how much each gap moved, not the gaps themselves. For example, a local-GMT
			// gap going from 7,200,000 to 3,600,000 ms gives a change of -3,600,000.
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
			// On the first sync the old gaps are meaningless, so a big change only discards the
			// three current measurements after an earlier sync exists.
			if( bigTimeChange && ! firstTime )
			{
	            if(WfLog.mLevel >= 2){
					WfLog.Warn("BehaviorMgr", "Big time change. Ignoring current measurement");
	            }
				mWiFiMeasurement.ignoreThis = true;
				mCellMeasurement.ignoreThis = true;
				mWimaxMeasurement.ignoreThis = true;
			}
			// Persisting is skipped until WeFi has started, but the new times stay in memory.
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
	
	
	
}
