/*
 * Cellular disconnect notification: it fixes the code to ECellNetworkDisconnected and otherwise
 * behaves exactly like BaseNetworkDisconnected.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TDisconnectReason;

public class CellNetworkDisconnected extends BaseNetworkDisconnected
{
	public CellNetworkDisconnected(long localTimeMsSince1970, TDisconnectReason reason) {
		super( TCode.ECellNetworkDisconnected, localTimeMsSince1970, reason );
	}
}
