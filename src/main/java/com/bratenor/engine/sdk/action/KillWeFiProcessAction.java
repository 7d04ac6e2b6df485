/*
 * Runs on the SDK task pool and, when run, logs and then calls the engine's killWeFiProcess
 * command. It takes no arguments and no client identity.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;

/**
 * Kills the engine process.
 */
public class KillWeFiProcessAction extends WeFiRunnable {
	public KillWeFiProcessAction() {
		super(PoolExecutor.SDK_TASKS, "KillWeFiProcessAction");
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Kill engine process from SDK");
		SingleServiceContext.getInstance().cmds().killWeFiProcess();
	}
}
