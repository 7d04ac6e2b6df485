package com.bratenor.core.sys;

import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * A new TCellCardState with the card's byte counters, queued for the system state observers.
 */
class WfNotifyCellCardState implements WfNotifySystemStateItf
{
	public static WfNotifyCellCardState Create(TCellCardState value, long rx, long tx)
	{
		WfNotifyCellCardState self = new WfNotifyCellCardState();
		self.mValue = value;
		self.mRx = rx;
		self.mTx = tx;
		return self;
	}

	@Override
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		observer.SystemStateMgr_OnNewCellCardState(mValue, mRx, mTx);
	}

	private TCellCardState mValue;
	private long mRx;
	private long mTx;
}
