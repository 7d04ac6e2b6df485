/*
 * Queued on the SDK task pool, it keeps one statistics event from a client. On run, it logs the
 * event and passes it to the engine's sendStatisticsEvent unchanged.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.WeFiStatEventsITF;

/**
 * Hands a client's statistics event to the engine.
 */
public class StatisticEventAction extends WeFiRunnable {
	/**
	 * The event as received from the client; it is logged, so its string form appears in the log.
	 */
	private WeFiStatEventsITF m_statEvent;

	public StatisticEventAction(WeFiStatEventsITF statEvent) {
		super(PoolExecutor.SDK_TASKS, "StatisticEventAction");
		m_statEvent = statEvent;
	}

	@Override
	public void onRun() throws Exception {
		SdkService.LOG.i("Statistics event from SDK: ", m_statEvent);
		// Each action instance sends exactly one event.
		SingleServiceContext.getInstance().cmds().sendStatisticsEvent(m_statEvent);
	}
}
