/*
 * Notification with code ESyncTime that carries three clocks: the local time kept by BaseNotif, a
 * GMT time and a server time, all in milliseconds since 1970.
 */
package com.bratenor.behave.notif;

public class SyncTime extends BaseNotif
{
	private long mGmtTimeMsSince1970;
	private long mServerTimeMsSince1970;

	public SyncTime( long localTimeMsSince1970, long gmtTimeMsSince1970, long serverTimeMsSince1970 )
	{
		super( TCode.ESyncTime );
		DoSet( localTimeMsSince1970 );
		mGmtTimeMsSince1970 = gmtTimeMsSince1970;
		mServerTimeMsSince1970 = serverTimeMsSince1970;
	}

	public long GmtTimeMsSince1970()
	{
		return mGmtTimeMsSince1970;
	}

	public long ServerTimeMsSince1970()
	{
		return mServerTimeMsSince1970;
	}
}
