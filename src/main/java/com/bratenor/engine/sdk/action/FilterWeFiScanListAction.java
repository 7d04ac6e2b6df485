/*
 * Runs on the SDK task pool and, when run, hands the stored access-point list to the engine's
 * commands as the scan-list filter.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.WeFiAPInfo;

import java.util.List;

/**
 * Sets the access points that the engine filters out of the scan list.
 */
public class FilterWeFiScanListAction extends WeFiRunnable {
	private List<WeFiAPInfo> m_apList;

	public FilterWeFiScanListAction(List<WeFiAPInfo> apList) {
		super(PoolExecutor.SDK_TASKS, "FilterWeFiScanListAction");
		// The list reference is kept as given, so changes made to it before the task runs are seen
		// when it runs.
		m_apList = apList;
	}

	/**
	 * A plain WeFiRunnable rather than an SdkAction, so it carries no client identity.
	 */
	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Filter scan list from SDK");
		SingleServiceContext.getInstance().cmds().setFilterScanList(m_apList);
	}
}
