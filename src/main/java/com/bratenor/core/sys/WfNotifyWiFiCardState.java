package com.bratenor.core.sys;

import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * A new TWiFiCardState with the card's byte counters, queued for the system state observers.
 */
class WfNotifyWiFiCardState implements WfNotifySystemStateItf
{
	public static WfNotifyWiFiCardState Create(TWiFiCardState value, long rx, long tx)
	{
		WfNotifyWiFiCardState self = new WfNotifyWiFiCardState();
		self.mValue = value;
		self.mRx = rx;
		self.mTx = tx;
		return self;
	}

	@Override
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		observer.SystemStateMgr_OnNewWiFiCardState(mValue, mRx, mTx);
	}

	private TWiFiCardState mValue;
	private long mRx;
	private long mTx;
}
