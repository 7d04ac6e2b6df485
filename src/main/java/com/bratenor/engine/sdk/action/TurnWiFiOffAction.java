/*
 * Runs on the SDK task pool and asks the engine to switch Wi-Fi off. The shared
 * RequiredDelayActionsMap blocks a second TURN_WIFI_OFF while one is held. WiFiStateChanged clears
 * that entry once the reported Wi-Fi state is DISABLED.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.RequiredDelayActionsMap;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Turns Wi-Fi off, unless an earlier request is still waiting for the Wi-Fi state to change.
 */
public class TurnWiFiOffAction extends WeFiRunnable {
	/**
	 * Shared with WiFiStateChanged, which releases the TURN_WIFI_OFF entry.
	 */
	private RequiredDelayActionsMap m_timedActions;

	public TurnWiFiOffAction(RequiredDelayActionsMap timedActions) {
		super(PoolExecutor.SDK_TASKS, "TurnWiFiOffAction");
		m_timedActions = timedActions;
	}

	@Override
	public void onRun() throws Exception {
		// A false result means an earlier turn-off is still held, so setWiFi(false) is not called
		// again and the request is only logged.
		if (m_timedActions.tryStart(WeFiRequests.TURN_WIFI_OFF)) {
			SdkService.LOG.i("Turn Wi-Fi off from SDK");
			SingleServiceContext.getInstance().cmds().setWiFi(false);
		} else {
			SdkService.LOG.i("Turn Wi-Fi off from SDK skipped - already turning off");
		}
	}
}
