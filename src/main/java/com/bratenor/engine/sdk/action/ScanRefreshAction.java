/*
 * Runs on the SDK task pool and forwards a scan request to the engine. The shared
 * RequiredDelayActionsMap keeps SCAN_REFRESH from starting again while it is held.
 * ApListRefreshedAction clears that entry when the new scan list is broadcast, which lets the next
 * request through.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.RequiredDelayActionsMap;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Asks the engine for a new scan, unless an earlier request's scan has not been reported yet.
 */
public class ScanRefreshAction extends WeFiRunnable {
	/**
	 * The same map is given to ApListRefreshedAction, which clears the SCAN_REFRESH entry.
	 */
	private RequiredDelayActionsMap m_timedActions;

	public ScanRefreshAction(RequiredDelayActionsMap timedActions) {
		super(PoolExecutor.SDK_TASKS, "ScanRefreshAction");
		m_timedActions = timedActions;
	}

	@Override
	public void onRun() throws Exception {
		// When tryStart returns false, the request is only logged and dropped; this class never
		// retries it.
		if (m_timedActions.tryStart(WeFiRequests.SCAN_REFRESH)) {
			SdkService.LOG.i("Scan refresh from SDK");
			SingleServiceContext.getInstance().cmds().refreshScan();
		} else {
			SdkService.LOG.i("Scan refresh from SDK skipped - a scan is already running");
		}
	}
}
