/*
 * Notification for a WiMAX disconnection: it passes its code, the timestamp and the reason to
 * BaseNetworkDisconnected and adds no state of its own.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TDisconnectReason;

/**
 * Wimax disconnected notification
 *
 */
public class WimaxNetworkDisconnected extends BaseNetworkDisconnected {

    /**
     * ctor
     */
    public WimaxNetworkDisconnected(long localTimeMsSince1970, 
                                   TDisconnectReason reason)
    {
    	super(TCode.EWimaxNetworkDisconnected, localTimeMsSince1970, reason);
    }
}
