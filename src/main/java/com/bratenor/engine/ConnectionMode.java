/*
 * Gathers every listener interface a connection mode must handle (OS events, commands, setting
 * changes, AP manager, community cache, server talker, bandwidth probe and measurements). It also
 * adds engine lifecycle callbacks and a polling hook, so the engine can drive any mode through
 * this one type.
 */
package com.bratenor.engine;

import com.bratenor.cache.CommunityCacheObserverItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.net.WfBandwidthProbeObserverItf;
import com.bratenor.engine.os.events.OSEventsLstnr;
import com.bratenor.sdk.common.SettingChangeLstnrItf;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.srvr.ServerTalkerObserverItf;

import java.util.ArrayList;

public interface ConnectionMode extends OSEventsLstnr, WeFiCmdsLstnr, SettingChangeLstnrItf, ApMgrObserverItf,
		CommunityCacheObserverItf, ServerTalkerObserverItf, WfBandwidthProbeObserverItf, WeFiMeasurementsLstnr {
	// all WeFi connection modes implement ConnectionMode interface, 
	// which extends all needed other interfaces

	public abstract void onEngineInitComplete();

	public abstract void onUGMUpdateFinished(boolean callForScan);

	public abstract void onFirstRunAfterCrash();

	public abstract void onRealmListUpdate(ArrayList<WeFiOpnRealmInfo> list);

	/**
	 * The current time is supplied by the caller as now.
	 */
	public abstract void doPollingActionsOnEngineCore(long now);
}
