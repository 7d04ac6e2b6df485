package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;

/**
 * 
 *  Receiver for changes of the configured networks' ids
 *  
 * Marks the profiles as changed, so they are read again
 */
class NetIdChangedReceiver extends EventReceiver {

    protected NetIdChangedReceiver(OsContext osCtx, String action){
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        return new BroadcastLogData("<NETID> network ids changed");
    }
    
    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData){
        m_osCtx.setProfilesChanged(true);
    }
}
