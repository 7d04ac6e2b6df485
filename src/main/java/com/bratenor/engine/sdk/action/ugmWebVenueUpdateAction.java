/*
 * Queues a web venue update on the SDK task pool. When run, it forwards the state, domain, numeric
 * type and venue unchanged to the engine's ugmVenueWebUpdate.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiUgmDomain;

public class ugmWebVenueUpdateAction extends WeFiRunnable {

	private WeFiExtendedState m_state;
	private WeFiUgmDomain m_ugmDomain;
	private int m_ugmType;
	private Venue m_venue;

	public ugmWebVenueUpdateAction(WeFiExtendedState state, WeFiUgmDomain ugmDomain, int ugmType, Venue venue) {
		// InternalCmdAction uses this same task name, so the name alone does not tell the two
		// tasks apart.
		super(PoolExecutor.SDK_TASKS, "internalCmd");
		m_state = state;
		m_ugmDomain = ugmDomain;
		m_ugmType = ugmType;
		m_venue = venue;
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("ugmWebVenueUpdate started");
		SingleServiceContext.getInstance().cmds()
				.ugmVenueWebUpdate(m_state, m_ugmDomain, m_ugmType, m_venue);
	}
}
