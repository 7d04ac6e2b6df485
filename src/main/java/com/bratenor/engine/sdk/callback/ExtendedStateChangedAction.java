/*
 * Broadcasts a change in the extended state to clients registered for onExtendedStateChanged. It
 * sends which event caused the change together with the whole new state. Both values are fixed at
 * construction and are the same for every client.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;

/**
 * Tells the clients which part of the extended state changed, with the new state.
 */
public class ExtendedStateChangedAction extends BroadcastRunnable {
	/**
	 * Names which part of the state changed; clients get the full state either way.
	 */
	private WeFiSdkStateChangedEvents m_event;
	private WeFiExtendedState m_state;


	public ExtendedStateChangedAction(SdkClientsSmartCollection clntsColl, WeFiSdkStateChangedEvents event, WeFiExtendedState state) {
		super(clntsColl);
		m_event = event;
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// The callback takes the state first and the event second, the reverse of the
		// constructor's order.
		clnt.callback().onExtendedStateChanged(m_state, m_event);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onExtendedStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
