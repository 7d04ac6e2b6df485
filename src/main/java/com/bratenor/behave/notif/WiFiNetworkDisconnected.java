/*
 * Notification for a WiFi disconnection: it passes its code, the timestamp and the reason to
 * BaseNetworkDisconnected and adds no state of its own.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TDisconnectReason;

/**
 * WiFi disconnected notification
 *
 */
public class WiFiNetworkDisconnected extends BaseNetworkDisconnected {

    /**
     * ctor
     */
    public WiFiNetworkDisconnected(long localTimeMsSince1970, 
                                   TDisconnectReason reason)
    {
    	super(TCode.EWiFiNetworkDisconnected, localTimeMsSince1970, reason);
    }
}
