/*
 * Notification with code ECnuChange that carries only the local time.
 */
package com.bratenor.behave.notif;

public class CnuChange extends BaseNotif
{
	public CnuChange( long localTimeMsSince1970 )
	{
		super( TCode.ECnuChange );
		DoSet( localTimeMsSince1970 );
	}
}
