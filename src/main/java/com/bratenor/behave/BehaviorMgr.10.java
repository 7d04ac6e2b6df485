package com.bratenor.behave;

import com.bratenor.behave.meta.WfBehaveMeta;
import com.bratenor.behave.notif.BehaviorReportDone;
import com.bratenor.behave.sample.WfSampleList;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.logger.WfLog;
import com.bratenor.thrd.WfAsyncItf;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.types.hes.TActiveModeType;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;
import com.bratenor.types.util.WfEnumToString;
import com.bratenor.uxt.WfNoUxt;
import com.bratenor.uxt.WfUxt;
import com.bratenor.uxt.WfUxtItf;
import com.bratenor.uxt.WfUxtParamsItf;
import java.util.ArrayList;

import wefi.cl.CellData;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.WeFiHesConv;

class BehaviorMgr implements 
	    BehaviorMgrItf,
        WfSystemStateMgrObserverItf,
        WfTimePollingThreadObserverItf,
        WfAsyncItf
	{
	private     static final String      TAG = "BehaviorMgr";

	private     long     mWefiVersion = 0;
	
	private     long     mMinSessionMilli = 15 * 1000;
	
	private     TScreenState   mScreenState = TScreenState.SST_SCREEN_OFF;
	
	private     WifiMeasurement       mWiFiMeasurement = null;
	private     CellMeasurement       mCellMeasurement = null;
	private     WimaxMeasurement      mWimaxMeasurement = null;
	private     NoConnMeasurement     mNoConnMeasurement = null;

	
    private     BehaveParams   mPersist = null;
	
    private     ArrayList< BehaviorMgrObserverItem > mForObserver;
    private     BehaviorMgrObserverItf mObserver;

     // keep a reference to the uxt:
    private     WfUxtItf  mUxt;
    
    private     WfUxt  mActiveUxt;
    private     WfNoUxt mNoUxt;

	private     boolean     mWeFiStarted = false;

	private WfSampleList mTrafficSampleList;

	private     IncompleteMeasurements mIncompleteMeasurements;

	private     boolean     mWefiTrafficExceedingConnectionTrafficAlreadyReported;
	

 	 private int RestartWiFiMeasurement(String ccaseStr, TVirtualSession virtualSession) { 
 			 // Start measuring right from this point:
 			 // Initialize anew the current measurement:
 			 if(WfLog.mLevel >= 4) {
 				 WfLog.Debug(TAG, "Restarting Wi-Fi measurement: " + ccaseStr);
 			 }
 			 mWiFiMeasurement.Initialize(virtualSession);
 			 // The temporary copy is cleared so the just-concluded measurement is not kept as
 			 // incomplete.
 			 mIncompleteMeasurements.ClearTempWiFi();
 			// Reset the "WeFi traffic exceeding connection traffic" reported flag
 			 mWefiTrafficExceedingConnectionTrafficAlreadyReported = false;
 			 return 0;
 	 }
 		
 	 private long mWeFiOwnTrafficCurrConnectionId;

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
	 		// The per-sub-technology results must be copied before concluding so they are part of
	 		// the stored cell measurement.
	 		c.CopyResultsToCellSubTechDataMap(mCellMeasurement.cellSubTechDataMap);
			 ccaseStr = DoConcludeCellMeasurement(localTime, provId, group, battPrcnt);
			 // Marking everything as sent only after concluding makes the next NotSentYet count
			 // only traffic from the new measurement.
			 c.MarkAllAsSent(); 
			 c.SetTrafficMakesSense(true);
			 // The decision state is reset along with the measurement so the new cell session
			 // starts from zero.
			 mIncompleteMeasurements.mCellDecisionCounter = 0;
			 mIncompleteMeasurements.mWeFiStartsConnectingAfterCellDecision = false;
			 RestartCellMeasurement(ccaseStr, virtualSession);
	 	 }

 	 private void ConcludeWimaxMeasurement(long localTime, int provId, int group, int battPrcnt, TVirtualSession virtualSession) {
	 		String ccaseStr;
			 ccaseStr = DoConcludeWimaxMeasurement(localTime, provId, group, battPrcnt);
			 // Unlike cell, WiMAX has no per-sub-technology map to copy before concluding.
			 LayerTwoConn c = mIncompleteMeasurements.mWimaxSession; 
			 c.MarkAllAsSent();
			 c.SetTrafficMakesSense(true);
			 RestartWimaxMeasurement(ccaseStr, virtualSession);
	  }

 	 /**
 	  * Returns "Concluded", "Ignored" or "Conclude while not started"; callers store the
 	  * measurement only on "Concluded". A measurement flagged ignoreThis also returns "Concluded",
 	  * but the flag is cleared here without filling in any results.
 	  */
 	 private String DoConcludeConnMeasurement(ConnMeasurement conn, LayerTwoConn layerTwo, TConnType connType, long localTime, int provId, int group, int battPrcnt) { 
	  		long duration;
	  		String retCcStr = "";
	  		
	  		if (!InConnMeasurement(conn)) {
	  			// Print warning:
	  		    if(WfLog.mLevel >= 2) {
	  				 WfLog.Warn(TAG, new StringBuilder(TConnTypeStr(connType))
	  						 .append(" measurement: Trying to conclude measurement which was not started. Ignoring."));
	  		    }
				retCcStr = "Conclude while not started";
				return retCcStr;
	  		} else {
	  			if(conn.ignoreThis) {
						conn.ignoreThis = false;
						retCcStr = "Concluded";
						return retCcStr;
	  			}
	  			
	  			MsrBase msr = conn;
	  			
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
				    
					// When traffic does not make sense, rx/tx, throughput and cost are left as the
					// measurement already holds them.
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
	    		
					mPersist.ReportSessionCell(t, conn.duration, conn.bw, cellId);
					   
					//Log measurement
					if(WfLog.mLevel >= 4) {
						ConcludeMeasurementLog(conn, layerTwo, connType);
					}
				    
					conn.wefiVersion = mWefiVersion;
				    
					// The percentage is cast to a byte; values from 0 to 100 fit.
					conn.batteryPercentEnd = (byte) battPrcnt;
				    
				    FindBestGradeCnrs(conn);
					DeleteCnrListIfPreviousBestGradeCnrStillSeen(msr);
				}
	  		}
			retCcStr = "Concluded";
	    return retCcStr;
 	 }


	private static String CellId(CellData cellData) {
	    // Null cell data yields WfStringUtils.NullString() rather than calling into a null object.
	    if (cellData == null) return WfStringUtils.NullString();
		String cellId = cellData.getCellId();
	    return cellId;
	}
	
	 private void ConcludeWeFiOwnTraffic(ConnMeasurement conn) {
		Traffic notSentYetTraffic = new Traffic();
		LayerTwoConn layerTwo = mIncompleteMeasurements.mWeFiOwnTraffic;
		
	    // If the concluded connection is the one whose own traffic is being measured now, take the
	    // live counter and reset it. Otherwise take the figure saved for an earlier connection.
	    if (conn.connectionId == mWeFiOwnTrafficCurrConnectionId) { // currently measuring conn C, and conn N we're concluding is same as C
	    	// Zero means no connection's own traffic is being tracked. This matches InMeasurement,
	    	// which treats connectionId <= 0 as not measuring.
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
		    if (c.TrafficMakesSense()) { 
			    if(WfLog.mLevel >= 4) {
					// With wefiTraffic true the label is always "WeFi app"; CNT_LAN does not
					// affect it.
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
		    layerTwo.ClearAverageLatecny();
			if(WfLog.mLevel >= 4) {
				WfLog.Debug(TAG, TConnTypeStr(connType) + " connection average latency: " + conn.wAvgLatency);
			}
	}

	 private String DoConcludeCellMeasurement(long localTime, int provId, int group, int battPrcnt) {
		// ignoreThis is read before concluding because DoConcludeConnMeasurement clears it. That
		// way an ignored measurement still returns "Concluded" but is not stored.
		boolean takeCell = !mCellMeasurement.ignoreThis;
		String retCcStr;
		ConnMeasurement conn = mCellMeasurement;
		LayerTwoConn layerTwo = mIncompleteMeasurements.mCellSession; 
		retCcStr = DoConcludeConnMeasurement(conn, layerTwo, TConnType.CNT_CELL, localTime, provId, group, battPrcnt);
		if(WfLog.mLevel >= 4) {
			WfLog.Debug(TAG, "Concluding cell msr, with screen state = " + mCellMeasurement.screenState);
		}
		// With the screen off the AP list is dropped before StoreCellMeasurement, so it is never
		// stored.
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
		 long absGap = (gapChangeMs < 0) ? -gapChangeMs : gapChangeMs;
		 return absGap > 600000;
	 }

	 private boolean InMeasurement(MsrBase msr) {
		 // A measurement is running only when WeFi has started and it holds a positive connection
		 // id.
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
		 // The temporary Wi-Fi copy is stored again so it carries the new active mode.
		 StoreTempWiFi();
	 }

	 private void VirtualBehaviorReportDone() {
		 // Marks a virtual report as done, stamped with the current local time.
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
		 // The item is built outside the lock; only the list update is synchronized.
		 BehaviorMgrObserverItem item = BehaviorMgrObserverItem.Create(isSendingInProgress);
		 // Items may be pushed from another thread. The list is created lazily, so null means
		 // nothing is pending.
		 synchronized (this) {
			 if (mForObserver == null) {
				 mForObserver = CreateObserverList();
			 }
			 mForObserver.add(item);
		 }
	 }

	 private ArrayList<BehaviorMgrObserverItem> ClearObserverItems() {
		 synchronized (this) {
			 // The pending list is swapped out under the lock, so TellObserver can call the
			 // observer without holding it.
			 ArrayList<BehaviorMgrObserverItem> lst = mForObserver;
			 mForObserver = null;
			 return lst;
		 }
	 }

	 private void TellObserver() {
		 ArrayList<BehaviorMgrObserverItem> lst = ClearObserverItems();
		 // With no observer set, the swapped-out items are discarded, not re-queued.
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
	 	     // Any other type is printed with its enum name, so log lines still show it.
	 	     return "Unknown(" + ctt + ")";
		 }
	 }
	 
  	 private static String TrafficType(TConnType connType, boolean wefiTraffic) {
		 return (wefiTraffic ? "WeFi app" : TConnTypeStr(connType)); 
	 }

     private static int NumWiFi(ReqBehaviorV10 req) { 
		// -2 marks a missing request, so it stays distinct from any list size.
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
	private static String S(String s) {if (s== null) return "null"; else return s;};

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
 		return mTrafficSampleList.GetAverageRxBps();
 	}
 	
 	@Override
    public void Activate() {
 		OnPossibleUxtActivationSwitch_CALLSBACK();
 	}
 	
 	private void OnPossibleUxtActivationSwitch_CALLSBACK() {
 		WfUxtParamsItf uxtParams = mActiveUxt.GetParams();
 		
 		boolean wasEnabled;
 		boolean isEnabled;
 		// Whether the uxt was enabled is judged by reference identity: mUxt is either mActiveUxt
 		// or mNoUxt.
 		if(mUxt == mActiveUxt) {
 			wasEnabled = true;
 		} else {
 			wasEnabled = false;
 		}
 		isEnabled = uxtParams.Enabled();
		// Nothing happens unless the enabled state changed, so repeated Activate calls do not
		// re-activate.
		if(wasEnabled != isEnabled) {
			if(isEnabled) {
		 		// mUxt is switched before Activate_CALLSBACK so that any callback already sees the
		 		// active uxt.
		 		mUxt = mActiveUxt;
	 		    // The uxt has been enabled. Let it know:
		 		mActiveUxt.Activate_CALLSBACK();
			} else {
				// On disable the active uxt is deactivated first, then replaced by the no-op
				// mNoUxt.
				mActiveUxt.Deactivate();
		 		mUxt = mNoUxt;
			}
		}
	}

}
