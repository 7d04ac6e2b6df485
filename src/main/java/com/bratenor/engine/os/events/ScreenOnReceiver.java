/*
 * Handles screen-on broadcasts. getExtraData marks the profiles as changed, records the screen-on
 * time and clears the ignore-next-foreign flag when the last resolved Wi-Fi data shows a
 * connection, then returns a log entry. inReceive acts only when the stored state still says the
 * screen is off.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;

/**
 * 
 * 
 *  Receiver of Screen ON
 */
class ScreenOnReceiver extends EventReceiver {
    /**
     * Constructor
     * @param osCtx    - the context in WiFiUtils 
     * @param action   - action to filter 
     */
    protected ScreenOnReceiver(OsContext osCtx, String action){
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    /**
     * get params from Broadcast
     * @return extraData
     */
    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        m_osCtx.setProfilesChanged(true);
        m_osCtx.setLastScreenOnTimeNow();
        // The null check covers the case where no Wi-Fi data has been resolved; when not
        // connected, the flag keeps any value already set, such as true from screen off.
        if(m_osCtx.getLastResolvedWiFiData() != null && WiFiState.CONNECTED.equals(m_osCtx.getLastResolvedWiFiData().wifiState())){
            m_osCtx.setIgnoreNextForeign(false);
        }
        return new BroadcastLogData("<SCRN> Screen=On");
    }
    
    @Override
    public void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {
        // Repeated screen-on broadcasts change nothing once m_screenIsOn is true.
        if(!m_osCtx.osState().m_screenIsOn){
            m_osCtx.osState().m_screenIsOn = true;
            WiFiCommands wCmds = OsObjects.factory().wifiCmds();
            // Without a live Wi-Fi connection the stored connect request is dropped.
            if(!wCmds.isConnected()) {
                m_osCtx.setLastConnectRequest(null);
                LOG.d("setting m_lastConnectRequest to null when screen on");
            }
            m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
            if(m_osCtx.getOsLstnr() != null){
                m_osCtx.getOsLstnr().onScreenStateChanged(m_osCtx.osState());                    
            }
        }
    }
}
