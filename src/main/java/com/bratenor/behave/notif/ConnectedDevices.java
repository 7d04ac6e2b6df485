/*
 * Notification with code EConnectedDevices that carries the local time and a device count, stored
 * without any range check.
 */
package com.bratenor.behave.notif;

public class ConnectedDevices extends BaseNotif
{
	private int mNumDevices;

	public ConnectedDevices( long localTimeMsSince1970, int numDevices )
	{
		super( TCode.EConnectedDevices );
		DoSet( localTimeMsSince1970 );
		mNumDevices = numDevices;
	}

	public int NumDevices()
	{
		return mNumDevices;
	}
}
