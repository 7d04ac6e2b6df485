package com.bratenor.conf.wrap;

import com.bratenor.types.hes.TEncMode;

/**
 * An encryption mode and the string that stores it in the config.
 */
class WfEncModeString
{
	public static WfEncModeString Create(TEncMode encMode, String configValue)
	{
		WfEncModeString self = new WfEncModeString();
		self.mEncMode = encMode;
		self.mConfigValue = configValue;
		return self;
	}

	public TEncMode GetEncMode()
	{
		return mEncMode;
	}

	public String GetConfigValue()
	{
		return mConfigValue;
	}

	private TEncMode mEncMode;
	private String mConfigValue;
}
