/*
 * Broadcasts the engine's new server state to clients registered for onServerStateChanged. The
 * state is captured once at construction, and the same state is passed to each client.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells the clients the engine's new server talk state.
 */
public class ServerStateChangedAction extends BroadcastRunnable {
	/**
	 * The full extended state, not only its server part.
	 */
	private WeFiExtendedState m_state;


	public ServerStateChangedAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state) {
		super(clntsColl);
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// The state is sent even when it is null, since it is not checked.
		clnt.callback().onServerStateChanged(m_state);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onServerStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
