package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;

/**
 * 
 * 
 *  Receiver of Screen OFF
 */
class ScreenOffReceiver extends EventReceiver {
    /**
     * Constructor
     * @param osCtx    - the context in WiFiUtils 
     * @param action   - action to filter 
     */
    protected ScreenOffReceiver(OsContext osCtx, String action){
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    /**
     * get params from Broadcast
     * @return extraData
     */
    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        // Marked on every screen-off broadcast, even when the screen was already recorded as off.
        m_osCtx.setProfilesChanged(true);        
        return new BroadcastLogData("<SCRN> Screen=Off");
    }
    
    @Override
    public void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {
        // Set unconditionally. Screen-on clears it only when the last resolved Wi-Fi data is
        // CONNECTED.
        m_osCtx.setIgnoreNextForeign(true); // no notification to profiles on this
        // Only a real on-to-off transition updates the state and notifies, so duplicate broadcasts
        // stay quiet.
        if(m_osCtx.osState().m_screenIsOn){
            m_osCtx.osState().m_screenIsOn = false;
            m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
            if(m_osCtx.getOsLstnr() != null){
                m_osCtx.getOsLstnr().onScreenStateChanged(m_osCtx.osState());                    
            }
        }
    }
}
