/*
 * Reads install-time settings from one config key and turns the stored strings into enums with
 * WfConfEnumStr. Each getter passes a fixed fallback to WfConfigWrapper's safe getters, and Open
 * and Close go straight to the key.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.TConnFilterUser;
import com.bratenor.conf.WfConfEnumStr;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.xcpt.WfException;

/**
 * Wraps the install params branch.
 */
class WfInstallParams implements WfInstallParamsItf
{
	public static WfInstallParams Create(WfConfigKeyItf key)
	{
		WfInstallParams self = new WfInstallParams(key);
		return self;
	}

	@Override
	public void Open() throws WfException
	{
		mKey.Open();
	}

	@Override
	public void Close()
	{
		mKey.Close();
	}

	@Override
	public TConnFilterUser GetDefaultConnFilterUser() throws WfException
	{
		// "server" is the fallback handed to GetSafeString; the resulting string then goes to
		// WfConfEnumStr for conversion.
		String s = WfConfigWrapper.GetSafeString(mKey, "user_conn_filter", "server");
		return WfConfEnumStr.String2TConnFilterUser(s);
	}

	@Override
	public TSpotHandling GetPremiumHandling() throws WfException
	{
		// Premium spots fall back to "connect"; non-public spots below fall back to "deny".
		String s = WfConfigWrapper.GetSafeString(mKey, "premium", "connect");
		return WfConfEnumStr.String2TSpotHandling(s);
	}

	@Override
	public TSpotHandling GetNonPublicHandling() throws WfException
	{
		String s = WfConfigWrapper.GetSafeString(mKey, "non_public", "deny");
		return WfConfEnumStr.String2TSpotHandling(s);
	}

	@Override
	public long GetPremiumDenyPeriod() throws WfException
	{
		// 0 is the fallback handed to GetSafeInt64, in milliseconds as the interface says.
		return WfConfigWrapper.GetSafeInt64(mKey, "premium_deny_period", 0);
	}

	private WfInstallParams(WfConfigKeyItf key)
	{
		mKey = key;
	}

	private WfConfigKeyItf mKey;
}
