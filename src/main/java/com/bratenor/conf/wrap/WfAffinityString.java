package com.bratenor.conf.wrap;

import com.bratenor.types.TAffinity;

/**
 * An affinity and the string that stores it in the config.
 */
class WfAffinityString
{
	public static WfAffinityString Create(TAffinity affinity, String configValue)
	{
		WfAffinityString self = new WfAffinityString();
		self.mAffinity = affinity;
		self.mConfigValue = configValue;
		return self;
	}

	public TAffinity GetAffinity()
	{
		return mAffinity;
	}

	public String GetConfigValue()
	{
		return mConfigValue;
	}

	private TAffinity mAffinity;
	private String mConfigValue;
}
