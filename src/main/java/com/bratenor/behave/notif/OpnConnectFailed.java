/*
 * Notification with code EOpnConnectFailed that holds the local time, the access point's BSSID and
 * SSID, a raw WISPr status integer and a fail reason. It has no CNR, so it extends BaseNotif
 * directly and sets the time itself with DoSet.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

public class OpnConnectFailed extends BaseNotif
{
	private Bssid mBssid;
	private Ssid mSsid;
	private int mWisprStatus;
	private TOpnConnectFailReason mFailReason;

	public OpnConnectFailed( long localTimeMsSince1970, Bssid bssid, Ssid ssid, int wisprStatus, TOpnConnectFailReason failReason )
	{
		super( TCode.EOpnConnectFailed );
		DoSet( localTimeMsSince1970 );
		mBssid = bssid;
		mSsid = ssid;
		mWisprStatus = wisprStatus;
		mFailReason = failReason;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public Ssid GetSsid()
	{
		return mSsid;
	}

	public int GetWisprStatus()
	{
		return mWisprStatus;
	}

	public TOpnConnectFailReason GetFailReason()
	{
		return mFailReason;
	}
}
