/*
 * Notification with code ECellNetworkDecidedByWeFi that carries only the local time.
 */
package com.bratenor.behave.notif;

public class CellNetworkDecidedByWeFi extends BaseNotif
{
	public CellNetworkDecidedByWeFi( long localTimeMsSince1970 )
	{
		super( TCode.ECellNetworkDecidedByWeFi );
		DoSet( localTimeMsSince1970 );
	}
}
