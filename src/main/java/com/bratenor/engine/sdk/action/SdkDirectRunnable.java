/*
 * When run on the SDK task pool, it hands itself and its client id to the handler's client
 * collection through executeDirectAction. Subclasses reach that collection and the extended state
 * through the two helpers at the end.
 */
package com.bratenor.engine.sdk.action;

import com.bratenor.engine.sdk.SdkAction;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

// SDK action run on the SDK task pool and executed directly against the client collection
abstract class SdkDirectRunnable extends WeFiRunnable implements SdkAction {
	protected static final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.SDK);

	protected WeFiSdkClientIdentity m_clntId;
	protected SdkEventsHandler m_sdkEvntsHndlr;

	public SdkDirectRunnable(WeFiSdkClientIdentity clntId_,
			SdkEventsHandler sdkEvntsHndlr_) {
		// Every subclass shares this task name, so onRun logs the runtime class name to tell them
		// apart.
		super(PoolExecutor.SDK_TASKS, "SdkDirectRunnable");
		m_clntId = clntId_;
		m_sdkEvntsHndlr = sdkEvntsHndlr_;
	}

	@Override
	public void onRun() {
		LOG.i("running ", this.getClass().getName());
		// Without a collection the action ends here with only an error log, and nothing is
		// reported back to the client.
		if (m_sdkEvntsHndlr.sdkClnts() == null) {
			LOG.e("m_clntsColl is null!!! aborting...");
			return;
		}
		m_sdkEvntsHndlr.sdkClnts().executeDirectAction(m_clntId, this);
	}

	protected SdkClientsSmartCollection clntsColl() {
		return m_sdkEvntsHndlr.sdkClnts();
	}

	protected WeFiExtendedState state() {
		return m_sdkEvntsHndlr.state();
	}
}
