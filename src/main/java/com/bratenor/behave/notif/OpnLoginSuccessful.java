/*
 * Notification with code EOpnLoginSuccessful that carries the local time and the BSSID and SSID of
 * the access point, without a CNR.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

public class OpnLoginSuccessful extends BaseNotif
{
	private Bssid mBssid;
	private Ssid mSsid;

	public OpnLoginSuccessful( long localTimeMsSince1970, Bssid bssid, Ssid ssid )
	{
		super( TCode.EOpnLoginSuccessful );
		DoSet( localTimeMsSince1970 );
		mBssid = bssid;
		mSsid = ssid;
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
