package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;

/**
 * Turns the engine's automatic mode off; the mode change reaches the clients as an auto mode callback.
 */
public class TurnAutoOffAction extends WeFiRunnable {
	public TurnAutoOffAction() {
		super(PoolExecutor.SDK_TASKS, "TurnAutoOffAction");
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Turn auto mode off from SDK");
		SingleServiceContext.getInstance().cmds().setAutoMode(false);
	}
}
