/*
 * Queued on the SDK task pool, it keeps the location a client supplied. On run, it logs the
 * request and passes the location to the engine's setMockCellLocation. The location is passed on
 * as given and is not checked here.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.WeFiLocation;

/**
 * Gives the engine a made-up location for the current cell.
 */
public class SetMockCellLocationAction extends WeFiRunnable {
	private WeFiLocation m_mockLoc;

	public SetMockCellLocationAction(WeFiLocation mockLoc) {
		super(PoolExecutor.SDK_TASKS, "SetMockCellLocationAction");
		m_mockLoc = mockLoc;
	}

	@Override
	public void onRun() throws Exception {
		// The next call casts cmds() to ServiceCmds, so it fails with ClassCastException if the
		// commands object is of another type.
		SdkService.LOG.i("Set mock cell location from SDK");
		((ServiceCmds) SingleServiceContext.getInstance().cmds()).setMockCellLocation(m_mockLoc);
	}
}
