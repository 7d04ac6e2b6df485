/*
 * Notification with code EWeFiConnectingResult that can be marked virtual and carries the
 * connecting result, the CNR, the BSSID and the signal strength in dBm, held in a short.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

public class WeFiConnectingResult extends BaseNotifWithVirtualSessionAttribute
{
	private TConnectingResult mResult;
	private long  mCnr;
	private Bssid mBssid;
	private short mRssi;

	public WeFiConnectingResult( long localTimeMsSince1970, TConnectingResult result, long cnr, Bssid bssid, Ssid ssid, short rssi )
	{
		super( TCode.EWeFiConnectingResult );
		DoSet( localTimeMsSince1970 );
		mResult = result;
		mCnr = cnr;
		mBssid = bssid;
		mRssi = rssi;
	}

	public TConnectingResult Result()
	{
		return mResult;
	}

	public long GetCnr()
	{
		return mCnr;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public short GetRssi_dBm()
	{
		return mRssi;
	}
}
