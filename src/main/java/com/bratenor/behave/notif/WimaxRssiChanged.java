/*
 * Notification with code EWimaxRssiChanged that carries the local time and the new signal strength
 * in dBm.
 */
package com.bratenor.behave.notif;

public class WimaxRssiChanged extends BaseNotif
{
	private int mRssi_dBm;

	public WimaxRssiChanged( long localTimeMsSince1970, int rssi_dBm )
	{
		super( TCode.EWimaxRssiChanged );
		DoSet( localTimeMsSince1970 );
		mRssi_dBm = rssi_dBm;
	}

	public int GetRssi_dBm()
	{
		return mRssi_dBm;
	}
}
