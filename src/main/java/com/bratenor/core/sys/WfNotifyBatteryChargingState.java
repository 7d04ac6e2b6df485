/*
 * Holds one charging state fixed at creation. Each TellObserver call hands that same value to the
 * given observer's charge state callback, so a single queued change can be replayed to every
 * observer.
 */
package com.bratenor.core.sys;

import com.bratenor.types.hes.TBatteryChargingState;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * A new TBatteryChargingState value, queued for the system state observers.
 */
class WfNotifyBatteryChargingState implements WfNotifySystemStateItf
{
	public static WfNotifyBatteryChargingState Create(TBatteryChargingState value)
	{
		WfNotifyBatteryChargingState self = new WfNotifyBatteryChargingState();
		self.mValue = value;
		return self;
	}

	@Override
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		observer.SystemStateMgr_OnBatteryChargeState(mValue);
	}

	private TBatteryChargingState mValue;
}
