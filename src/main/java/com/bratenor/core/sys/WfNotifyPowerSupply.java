/*
 * Carries one power supply value, set once by Create. Each TellObserver call passes that value to
 * the given observer's power supply callback unchanged.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * A new TPowerSupply value, queued for the system state observers.
 */
class WfNotifyPowerSupply implements WfNotifySystemStateItf
{
	public static WfNotifyPowerSupply Create(TPowerSupply value)
	{
		WfNotifyPowerSupply self = new WfNotifyPowerSupply();
		self.mValue = value;
		return self;
	}

	@Override
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		observer.SystemStateMgr_OnNewPowerSupply(mValue);
	}

	private TPowerSupply mValue;
}
