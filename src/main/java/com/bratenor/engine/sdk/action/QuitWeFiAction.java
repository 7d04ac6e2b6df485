/*
 * Runs on the SDK task pool and, when run, logs and calls the engine's quitWeFi command. It goes
 * through quitWeFi rather than killWeFiProcess.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;

/**
 * Quits the engine.
 */
public class QuitWeFiAction extends WeFiRunnable {
	public QuitWeFiAction() {
		super(PoolExecutor.SDK_TASKS, "QuitWeFiAction");
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Quit engine from SDK");
		SingleServiceContext.getInstance().cmds().quitWeFi();
	}
}
