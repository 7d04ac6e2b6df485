/*
 * Notification with code EWeFiStartsConnecting that carries only the local time.
 */
package com.bratenor.behave.notif;

public class WeFiStartsConnecting extends BaseNotif
{
	public WeFiStartsConnecting( long localTimeMsSince1970 )
	{
		super( TCode.EWeFiStartsConnecting );
		DoSet( localTimeMsSince1970 );
	}
}
