/*
 * Wraps one int so that it can wait in a queue. TellObserver can run later for any number of
 * observers, each receiving the same stored value through its charge rate callback.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * A new int value, queued for the system state observers.
 */
class WfNotifyBatteryChargingPercent implements WfNotifySystemStateItf
{
	public static WfNotifyBatteryChargingPercent Create(int value)
	{
		WfNotifyBatteryChargingPercent self = new WfNotifyBatteryChargingPercent();
		self.mValue = value;
		return self;
	}

	@Override
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		observer.SystemStateMgr_OnBatteryChargeRate(mValue);
	}

	private int mValue;
}
