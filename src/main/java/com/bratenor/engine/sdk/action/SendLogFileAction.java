/*
 * Queued on the SDK task pool under its own name, it logs the request and asks the engine's
 * command interface to mail the log; it takes no arguments and keeps no state.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;

/**
 * Sends the engine's log file.
 */
public class SendLogFileAction extends WeFiRunnable {
	public SendLogFileAction() {
		super(PoolExecutor.SDK_TASKS, "SendLogFileAction");
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Send log file from SDK");
		// No target is passed, so the command interface settles where the log goes.
		SingleServiceContext.getInstance().cmds().sendLogMail();
	}
}
