/*
 * Holds one mutable set of preferences for a network, keyed by BSSID or by SSID depending on which
 * factory built it. The BSSID factory leaves the SSID null and keeps the default affinity and
 * encryption mode. The SSID factory leaves the BSSID null and sets all four values.
 */
package com.bratenor.conf.wrap;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;

/**
 * Array item that wraps a bssid/ssid - keyed set of preferences
 */
public class WfSpotPreference implements WfSpotPreferenceItf
{
	/**
	 * These fields are package-visible, so classes in this package can read or change them without
	 * going through the setters.
	 */
	Bssid	mBssid;
	Ssid	mSsid;
	TUserPreference	mPref;
	/**
	 * These defaults survive only in objects made by the BSSID factory; the SSID constructor
	 * overwrites both fields, with null if given null.
	 */
	TAffinity	mAffinity	= TAffinity.APA_NONE;
	TEncMode	mEncMode	= TEncMode.ENC_UNKNOWN;

	@Override
	public Bssid GetBssid()
	{
		return mBssid;
	}

	@Override
	public Ssid GetSsid()
	{
		return mSsid;
	}

	@Override
	public TUserPreference GetUserPreference()
	{
		return mPref;
	}

	@Override
	public void SetUserPreference(TUserPreference pref)
	{
		mPref = pref;
	}

	@Override
	public TAffinity GetAffinity()
	{
		return mAffinity;
	}

	@Override
	public void SetAffinity(TAffinity affinity)
	{
		mAffinity = affinity;
	}

	@Override
	public TEncMode GetEncMode()
	{
		return mEncMode;
	}

	@Override
	public void SetEncMode(TEncMode encMode)
	{
		mEncMode = encMode;
	}

	// creation
	public static WfSpotPreference Create(Ssid ssid, TUserPreference pref, TAffinity affinity, TEncMode encMode)
	{
		final WfSpotPreference self = new WfSpotPreference(ssid, pref, affinity, encMode);
		return self;
	}

	public static WfSpotPreference Create(Bssid bssid, TUserPreference pref)
	{
		final WfSpotPreference self = new WfSpotPreference(bssid, pref);
		return self;
	}

	// construction
	private WfSpotPreference(Bssid bssid, TUserPreference pref)
	{
		mBssid = bssid;
		mPref = pref;
	}

	private WfSpotPreference(Ssid ssid, TUserPreference pref, TAffinity affinity, TEncMode encMode)
	{
		mSsid = ssid;
		mPref = pref;
		mAffinity = affinity;
		mEncMode = encMode;
	}
}
