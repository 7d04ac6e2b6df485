/*
 * Subclasses pass their own code and the access point details to the constructor, which routes
 * them through DoSet1, so the time and the three details are always set together. DoSet1 is
 * protected, so a subclass can later reset all four values in one call.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

/**
 * Notification about one access point, named by its CNR, BSSID and SSID.
 */
public class CnrEventBase extends BaseNotif
{
	private long  mCnr;
	private Bssid mBssid;
	private Ssid  mSsid;

	protected CnrEventBase( TCode code, long localTimeMsSince1970, long cnr, Bssid bssid, Ssid ssid )
	{
		super( code );
		DoSet1( localTimeMsSince1970, cnr, bssid, ssid );
	}

	protected void DoSet1( long localTimeMsSince1970, long cnr, Bssid bssid, Ssid ssid )
	{
		super.DoSet( localTimeMsSince1970 );
		mCnr = cnr;
		mBssid = bssid;
		mSsid = ssid;
	}

	public long GetCnr()
	{
		return mCnr;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public Ssid GetSsid()
	{
		return mSsid;
	}
}
