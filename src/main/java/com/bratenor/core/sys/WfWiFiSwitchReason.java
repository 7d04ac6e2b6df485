package com.bratenor.core.sys;

import com.bratenor.types.hes.TWiFiSwitchReason;

/**
 * Wraps one TWiFiSwitchReason, set once in Create, so that it fits the reason lists that
 * ShouldSwitchOn takes.
 */
class WfWiFiSwitchReason implements WfWiFiSwitchReasonItf
{
	public static WfWiFiSwitchReason Create(TWiFiSwitchReason type)
	{
		WfWiFiSwitchReason self = new WfWiFiSwitchReason();
		self.mType = type;
		return self;
	}

	@Override
	public TWiFiSwitchReason Type()
	{
		return mType;
	}

	private TWiFiSwitchReason mType;
}
