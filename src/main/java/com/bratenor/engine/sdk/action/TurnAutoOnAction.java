package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;

/**
 * Turns the engine's automatic mode on; the mode change reaches the clients as an auto mode callback.
 */
public class TurnAutoOnAction extends WeFiRunnable {
	public TurnAutoOnAction() {
		super(PoolExecutor.SDK_TASKS, "TurnAutoOnAction");
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Turn auto mode on from SDK");
		SingleServiceContext.getInstance().cmds().setAutoMode(true);
	}
}
