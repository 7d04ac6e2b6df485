/*
 * Forwards user-present broadcasts to the OS listener without changing the shared OS state;
 * getExtraData only builds a log entry.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;

public class UserPresentReceiver extends EventReceiver{    
    /**
     * Constructor
     * @param osCtx    - the context in WiFiUtils 
     * @param action   - action to filter 
     */
    protected UserPresentReceiver(OsContext osCtx, String action){
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    /**
     * get params from Broadcast
     * @return extraData
     */
    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        return new BroadcastLogData("<UserPresent>");
    }
    
    @Override
    public void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {
        // With no listener registered, the broadcast is simply dropped.
        if(m_osCtx.getOsLstnr() != null){
            m_osCtx.getOsLstnr().onUserPresentReceived();
        }        
    }
}
