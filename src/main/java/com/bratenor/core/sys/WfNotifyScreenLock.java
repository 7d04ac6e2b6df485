/*
 * Carries one screen lock value, set once by Create. Each TellObserver call passes that value
 * unchanged to the given observer's screen lock callback.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * A new TScreenLock value, queued for the system state observers.
 */
class WfNotifyScreenLock implements WfNotifySystemStateItf
{
	public static WfNotifyScreenLock Create(TScreenLock value)
	{
		WfNotifyScreenLock self = new WfNotifyScreenLock();
		self.mValue = value;
		return self;
	}

	@Override
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		observer.SystemStateMgr_OnNewScreenLock(mValue);
	}

	private TScreenLock mValue;
}
