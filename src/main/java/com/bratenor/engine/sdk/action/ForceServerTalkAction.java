/*
 * Runs on the SDK task pool and, when run, logs the request and asks the engine's commands to talk
 * to the server now. It takes no arguments and no client identity.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;

/**
 * Makes the engine talk to the server now.
 */
public class ForceServerTalkAction extends WeFiRunnable {
	public ForceServerTalkAction() {
		super(PoolExecutor.SDK_TASKS, "ForceServerTalkAction");
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Force server talk from SDK");
		SingleServiceContext.getInstance().cmds().ForceServerTalk();
	}
}
