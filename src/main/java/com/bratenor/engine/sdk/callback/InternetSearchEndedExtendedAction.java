/*
 * Broadcasts the end of an internet search to clients registered for
 * onInternetSearchEndedExtended. It is built like the basic action, with a reason and an extended
 * state fixed at construction. It calls the extended callback instead.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSearchEndReason;

/**
 * Tells the clients that the internet search ended, and why, with the extended state.
 */
public class InternetSearchEndedExtendedAction extends BroadcastRunnable {
	private WeFiSearchEndReason m_reason;
	/**
	 * Passed through unchanged, with no check for null.
	 */
	private WeFiExtendedState m_state;


	public InternetSearchEndedExtendedAction(SdkClientsSmartCollection clntsColl, WeFiSearchEndReason reason, WeFiExtendedState state) {
		super(clntsColl);
		m_reason = reason;
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		clnt.callback().onInternetSearchEndedExtended(m_reason, m_state);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		// A client registered for both search-end flags needs both actions sent to hear the
		// extended form and the basic form.
		return WeFiCallbackBitFlags.onInternetSearchEndedExtended;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
