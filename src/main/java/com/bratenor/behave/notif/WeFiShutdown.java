/*
 * Notification with code EWeFiShutdown that carries only the local time.
 */
package com.bratenor.behave.notif;

public class WeFiShutdown extends BaseNotif
{
	public WeFiShutdown( long localTimeMsSince1970 )
	{
		super( TCode.EWeFiShutdown );
		DoSet( localTimeMsSince1970 );
	}
}
