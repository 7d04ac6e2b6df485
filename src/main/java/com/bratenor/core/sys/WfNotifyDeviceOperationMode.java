/*
 * Keeps a single operation mode set by Create. TellObserver forwards it unchanged to the
 * observer's operator mode callback, and it can be called once per observer for the same queued
 * change.
 */
package com.bratenor.core.sys;

import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * A new TDeviceOperationMode value, queued for the system state observers.
 */
class WfNotifyDeviceOperationMode implements WfNotifySystemStateItf
{
	public static WfNotifyDeviceOperationMode Create(TDeviceOperationMode value)
	{
		WfNotifyDeviceOperationMode self = new WfNotifyDeviceOperationMode();
		self.mValue = value;
		return self;
	}

	@Override
	public void TellObserver(WfSystemStateMgrObserverItf observer)
	{
		observer.SystemStateMgr_OnNewDeviceOperatorMode(mValue);
	}

	private TDeviceOperationMode mValue;
}
