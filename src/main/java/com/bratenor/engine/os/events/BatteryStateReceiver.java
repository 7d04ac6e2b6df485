/*
 * Handles battery broadcasts on the engine-core pool. It refreshes the battery data held in the
 * shared `OsContext`, pushes the updated OS state to the setter, and then notifies the listener if
 * one is registered.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.BroadcastLogData;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.ers.ErrorReportsMngr;

class BatteryStateReceiver extends EventReceiver {
	
	protected BatteryStateReceiver(OsContext osCtx, String action) {
		super(osCtx,action,PoolExecutor.ENGINE_CORE);
	}

	@Override
	protected BroadcastExtraData getExtraData(Context ctx, Intent intent) {
		return new BroadcastLogData("<BATTERY> battery state event");
	}

	@Override
	protected void inReceive(Context context, Intent intent, BroadcastExtraData extraData) {
		// The battery info is extracted first so that the state passed to `setOsState` and the
		// listener already holds it. Exceptions from the setter or listener are reported rather
		// than thrown.
		m_osCtx.extractBatteryInfo(intent);
		try {
			m_osCtx.getOsSetter().setOsState(m_osCtx.osState());
			if (m_osCtx.getOsLstnr() != null)
				m_osCtx.getOsLstnr().onBatteryStateChanged(m_osCtx.osState());
		}
		catch (Exception e){
			ErrorReportsMngr.errorReport(e);
		}
	}
	
}
