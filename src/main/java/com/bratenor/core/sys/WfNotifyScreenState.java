/*
 * Carries one screen state value, set once by Create. Each TellObserver call passes that value
 * unchanged to the given observer's screen state callback.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * A new TScreenState value, queued for the system state observers.
 */
class WfNotifyScreenState implements WfNotifySystemStateItf
{
	public static WfNotifyScreenState Create(TScreenState value)
	{
		WfNotifyScreenState self = new WfNotifyScreenState();
		self.mValue = value;
		return self;
	}

	@Override
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		observer.SystemStateMgr_OnNewScreenState(mValue);
	}

	private TScreenState mValue;
}
