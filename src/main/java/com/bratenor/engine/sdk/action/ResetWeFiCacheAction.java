/*
 * Queues a reset of the engine's app settings on the SDK task pool and passes the quit flag,
 * unchanged, to resetAppSettings when run.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;

public class ResetWeFiCacheAction extends WeFiRunnable {

	/**
	 * Set once at construction and read only when the task runs.
	 */
	private boolean m_isQuitNeeded;
	
	public ResetWeFiCacheAction(boolean isQuitNeeded_) {
		super(PoolExecutor.SDK_TASKS, "ResetWeFiCacheAction");
		m_isQuitNeeded = isQuitNeeded_;
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Reset WeFi Cache from SDK");
		SingleServiceContext.getInstance().resetAppSettings(m_isQuitNeeded);
	}
}
