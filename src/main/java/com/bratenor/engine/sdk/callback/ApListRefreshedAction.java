/*
 * Broadcasts a refreshed scan list to clients registered for onApListRefreshed. Before
 * broadcasting, it clears the SCAN_REFRESH entry in the map that ScanRefreshAction checks. This
 * ends the block on new scan requests.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.RequiredDelayActionsMap;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Sends the clients the new scan list. A scan refresh request is answered by it, so another may
 * be made at once.
 */
public class ApListRefreshedAction extends BroadcastRunnable {
	private WeFiExtendedState m_state;
	/**
	 * The map shared with ScanRefreshAction.
	 */
	private RequiredDelayActionsMap m_timedActions;

	public ApListRefreshedAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state, RequiredDelayActionsMap timedActions) {
		super(clntsColl);
		m_state = state;
		m_timedActions = timedActions;
	}

	@Override
	public void onRun() {
		// The entry is cleared before the broadcast, so a scan request arriving while clients are
		// being called is let through. The clearing happens even when no client asked for the
		// callback.
		m_timedActions.clear(WeFiRequests.SCAN_REFRESH);
		super.onRun();
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// Every client gets the same state object.
		clnt.callback().onApListRefreshed(m_state);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onApListRefreshed;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
