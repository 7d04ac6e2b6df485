/*
 * Handles the airplane-mode broadcast on the engine-core pool. The "state" extra is read once for
 * the log line and again for the update. A value that differs from the shared OS state is written
 * into it, committed to the OS state setter, and then passed to the listener if one is set.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;

/**
 * 
 *  Receiver of airplane mode changes
 *  
 * Sets the airplane mode in the OS state and notifies
 */
class AirplaneModeChangedReceiver extends EventReceiver {

    protected AirplaneModeChangedReceiver(OsContext osCtx, String action){
        super(osCtx, action, PoolExecutor.ENGINE_CORE); 
    }

    @Override
    protected BroadcastExtraData getExtraData(Context context, Intent intent){
        return new BroadcastLogData("<AIRPLANE> state=" + intent.getBooleanExtra("state", false));
    }
    
    @Override
    protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData){
        // A missing extra reads as false, so an intent without it counts as airplane mode off.
        boolean airplaneMode = intent.getBooleanExtra("state", false);
        // Only a real change updates the state and notifies.
        if (m_osCtx.osState().m_airplaneMode != airplaneMode) {
            m_osCtx.osState().m_airplaneMode = airplaneMode;
            // The setter gets the state before the listener, so the new value is already committed
            // when onAirplaneModeChanged runs.
            m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
            if (m_osCtx.getOsLstnr() != null) {
                m_osCtx.getOsLstnr().onAirplaneModeChanged(m_osCtx.osState());
            }
        }
    }
}
