package com.bratenor.engine.sdk.callback;

import com.bratenor.engine.sdk.SdkAction;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;

/**
 * A callback run on the SDK task pool for every registered client whose flags ask for it.
 */
public abstract class BroadcastRunnable extends WeFiRunnable implements SdkAction {
	protected SdkClientsSmartCollection m_clntsColl;

	public BroadcastRunnable(SdkClientsSmartCollection clntsColl) {
		super(PoolExecutor.SDK_TASKS, "BroadcastRunnable");
		m_clntsColl = clntsColl;
	}

	@Override
	public void onRun() {
		LOG.i("broadcasting ", getClass().getName());
		m_clntsColl.executeBroadcastAction(this, matchingCallback());
	}

	/**
	 * The callback flag that a client must have asked for to get this action.
	 */
	protected abstract WeFiCallbackBitFlags matchingCallback();
}
