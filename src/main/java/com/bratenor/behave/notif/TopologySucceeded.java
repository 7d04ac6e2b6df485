/*
 * Notification with code ETopologySucceeded that carries only the local time.
 */
package com.bratenor.behave.notif;

public class TopologySucceeded extends BaseNotif
{
	public TopologySucceeded( long localTimeMsSince1970 )
	{
		super( TCode.ETopologySucceeded );
		DoSet( localTimeMsSince1970 );
	}
}
