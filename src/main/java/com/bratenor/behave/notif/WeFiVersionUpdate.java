/*
 * Notification with code EWeFiVersionUpdate that carries the local time and a version number held
 * in a long.
 */
package com.bratenor.behave.notif;

public class WeFiVersionUpdate extends BaseNotif
{
	private long mVersion;

	public WeFiVersionUpdate( long localTimeMsSince1970, long version )
	{
		super( TCode.EWeFiVersionUpdate );
		DoSet( localTimeMsSince1970 );
		mVersion = version;
	}

	public long Version()
	{
		return mVersion;
	}
}
