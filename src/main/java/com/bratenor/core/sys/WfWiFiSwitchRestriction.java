package com.bratenor.core.sys;

import com.bratenor.types.sys.TWiFiSwitchRestriction;

/**
 * Wraps one TWiFiSwitchRestriction, set once in Create, so that it can go into the restriction
 * lists that ShouldSwitchOn takes.
 */
class WfWiFiSwitchRestriction implements WfWiFiSwitchRestrictionItf
{
	public static WfWiFiSwitchRestriction Create(TWiFiSwitchRestriction type)
	{
		WfWiFiSwitchRestriction self = new WfWiFiSwitchRestriction();
		self.mType = type;
		return self;
	}

	@Override
	public TWiFiSwitchRestriction Type()
	{
		return mType;
	}

	private TWiFiSwitchRestriction mType;
}
