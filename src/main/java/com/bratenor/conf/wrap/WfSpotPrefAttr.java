package com.bratenor.conf.wrap;

import com.bratenor.types.core.TUserPreference;

/**
 * A user preference and the string that stores it in the config.
 */
class WfSpotPrefAttr
{
	public static WfSpotPrefAttr Create(TUserPreference pref, String configAttr)
	{
		WfSpotPrefAttr self = new WfSpotPrefAttr();
		self.mPref = pref;
		self.mConfigAttr = configAttr;
		return self;
	}

	public TUserPreference GetPref()
	{
		return mPref;
	}

	public String GetConfigAttr()
	{
		return mConfigAttr;
	}

	private TUserPreference mPref;
	private String mConfigAttr;
}
