package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.PoolExecutor;

/**
 * 
 *  Receiver for supplicant state changes
 *  
 * Resolves the Wi-Fi state from the new supplicant state and sets it
 */
class SupplicantStateChangedReceiver extends EventReceiver {
    /**
     * Constructor
     * @param osCtx    - the context in WiFiUtils 
     * @param action   - action to filter 
     */
    protected SupplicantStateChangedReceiver(OsContext osCtx, String action){
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    /**
     * get params from Broadcast
     * @return extraData
     */
    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        m_osCtx.setProfilesChanged(true);
        SupplicantState supStt = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        int supErr = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
        BroadcastWiFiData extraData = getWiFiParams(supStt);
        extraData.setLogInfo("Supplicant=" + supStt + " error=" + supErr + " " + extraData.logInfo());
        setStateIfNew(extraData);
        return extraData;
    }
    
    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData){
        setExtraData((BroadcastWiFiData) extraData);
    }
}
