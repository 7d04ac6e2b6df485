package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;

/**
 * 
 *  Receiver for scan results
 *  
 * Notifies on ScanResult arrival
 */
class ScanReceiver extends EventReceiver {
    /**
     * Constructor
     * @param osCtx    - the context in WiFiUtils 
     * @param action   - action to filter 
     */
    protected ScanReceiver(OsContext osCtx, String action){
        // Runs on the ENGINE_CORE pool, like the other receivers here.
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    /**
     * get params from Broadcast
     * @return extraData
     */
    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        // Wall-clock time of the latest scan broadcast, stamped on every arrival into the shared
        // OS state.
        m_osCtx.osState().m_lastScanArrivedTime = System.currentTimeMillis();        
        return new BroadcastLogData("<SCAN> Scan Ready"); // next ScanResult update received.
    }
    
    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData){
        // Every scan broadcast triggers a read and a notification, with no check that the results
        // changed.
        getAndNotifyScan();
    }
}
