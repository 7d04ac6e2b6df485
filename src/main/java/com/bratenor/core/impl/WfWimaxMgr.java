/*
 * Tracks whether Wimax network data is known and whether a Wimax network is connected, and
 * forwards connect, disconnect and signal-strength events to the behavior manager as notification
 * objects. The connected flag and a copy of the network data are guarded by this object's monitor.
 * Each Notify call happens after that lock is released. Network data comes either from a connect
 * event or, on the first GetWimaxData call, from the system request provider.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.behave.Traffic;
import com.bratenor.behave.notif.WimaxNetworkConnected;
import com.bratenor.behave.notif.WimaxNetworkDisconnected;
import com.bratenor.behave.notif.WimaxRssiChanged;
import com.bratenor.core.WfSystemRequestProviderItf;
import com.bratenor.core.WfWimaxMgrItf;
import com.bratenor.types.WfWimax;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.hes.TDisconnectReason;
import com.bratenor.xcpt.WfException;

// Thin Wimax activation management class
public class WfWimaxMgr implements WfWimaxMgrItf {
	private BehaviorMgrItf mBehaviorMgr;
	private WfSystemRequestProviderItf mSystemRequestProvider;
	private WfWimaxItf mWimaxData;
	private boolean mWimaxConnected;
	
	public static WfWimaxMgr Create(BehaviorMgrItf behaviorMgr, WfSystemRequestProviderItf systemRequestProvider) throws WfException{
		WfWimaxMgr self = new WfWimaxMgr(behaviorMgr, systemRequestProvider);
		return self;		
	}

	private WfWimaxMgr(BehaviorMgrItf behaviorMgr, WfSystemRequestProviderItf systemRequestProvider)
	{
		mBehaviorMgr = behaviorMgr;
		mSystemRequestProvider = systemRequestProvider;
	}
	
	/**
	 * If no connect event has supplied data yet, fetches it once from the system request provider
	 * and keeps a copy; later calls return the cached copy.
	 */
	public WfWimaxItf GetWimaxData(){
		synchronized (this){
			if (mWimaxData == null)
				mWimaxData = WfWimax.CopyInterface(mSystemRequestProvider.GetWimaxData());
		}
		return mWimaxData;		
	}

	public int GetWimaxQuality(){
		return 0;
	}

	/**
	 * Both traffic arguments are dereferenced, so neither may be null; their receive and transmit
	 * counters go into the connected notification.
	 */
	public void SetWimaxConnected(long timestamp, WfWimaxItf data, Traffic wimaxTraffic, Traffic wefiOwnTraffic) {
		synchronized (this){
			mWimaxData = WfWimax.CopyInterface(data);
			mWimaxConnected = true;
		}
		mBehaviorMgr.Notify(new WimaxNetworkConnected(timestamp, wimaxTraffic.mRx, wimaxTraffic.mTx, wefiOwnTraffic.mRx, wefiOwnTraffic.mTx));
	}

	/**
	 * Only the connected flag is cleared; the stored network data stays, so IsWimaxAvailable still
	 * returns true afterwards.
	 */
	public void SetWimaxDisconnected(long timestamp, TDisconnectReason disconnectReason) {
		synchronized (this){
			mWimaxConnected = false;
		}
		mBehaviorMgr.Notify(new WimaxNetworkDisconnected(timestamp, disconnectReason));
	}
	
	public void NotifyRssiChanged(long timestamp, int newRssi_dBm){
		mBehaviorMgr.Notify(new WimaxRssiChanged(timestamp, newRssi_dBm));
	}

	public boolean IsWimaxAvailable(){
		synchronized (this){
			return mWimaxData != null;
		}
	}
	
	@Override
	public boolean IsWimaxConnected() {
		synchronized (this){
			// True only when network data is present and the connected flag is set; calling
			// IsWimaxAvailable here re-enters the same monitor, which Java allows.
			return IsWimaxAvailable() && mWimaxConnected;
		}
	}
}
