package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.PoolExecutor;

/**
 * 
 *  Receiver for Wi-Fi state changes
 *  
 * Sets state changes
 */
class WiFiStateChangedReceiver extends EventReceiver {
    /**
     * Constructor
     * @param osCtx    - the context in WiFiUtils 
     * @param action   - action to filter 
     */
    protected WiFiStateChangedReceiver(OsContext osCtx, String action){
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    /**
     * get params from Broadcast
     * @return extraData
     */
    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        m_osCtx.setProfilesChanged(true);
        BroadcastWiFiData extraData = getWiFiParams();
        
        // get wifi state from the intent
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        int prevState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        // Only DISABLED clears the pending connect request and sets ignore-next-foreign. Other
        // states, including DISABLING, leave both unchanged.
        if(wifiState == WifiManager.WIFI_STATE_DISABLED)
        {
            m_osCtx.setLastConnectRequest(null);
            m_osCtx.setIgnoreNextForeign(true); // no notification to profiles on this
            LOG.d("setting m_lastConnectRequest to null when WIFI_STATE_DISABLED");
        }
        
        // The legend decodes the raw WifiManager codes printed in this log line.
        extraData.setLogInfo("WiFi State="+wifiState+
                " prev="+prevState+ " (0-Dsblng, 1-Dsbld, 2-Enblng, 3-Enbld, 4-Unkwn)");
        
        // set the new state in OsState
        setStateIfNew(extraData);
        return extraData;
    }
    
    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData){
        // The cast holds when extraData comes from getExtraData above, which always returns a
        // BroadcastWiFiData.
        BroadcastWiFiData wData = (BroadcastWiFiData)extraData;
        setExtraData(wData);
    }
}
