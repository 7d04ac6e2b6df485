/*
 * Handles RSSI broadcasts for the connected access point on the engine-core pool. The new value is
 * read only for the log line; the listener is told that the RSSI changed, without the value, and
 * the OS state is left unchanged.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;

/**
 * 
 *  Receiver for the RSSI changes of the connected access point
 *  
 * Notifies the OS listener
 */
class RssiChangedReceiver extends EventReceiver {

    protected RssiChangedReceiver(OsContext osCtx, String action){
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        // A missing extra logs as rssi=0.
        int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
        return new BroadcastLogData("<RSSI> rssi=" + rssi);
    }
    
    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData){
        // With no listener set, the broadcast does nothing beyond its log data.
        if (m_osCtx.getOsLstnr() != null) {
            m_osCtx.getOsLstnr().onWiFiRssiChanged();
        }
    }
}
