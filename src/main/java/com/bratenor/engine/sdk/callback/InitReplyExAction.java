/*
 * Sends the extended init reply to clients registered for onInitReplyExtended. The settings and
 * state are captured at construction. Each client is told its own identity with an OK result.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * Sends the extended init reply, with the settings, once the engine has started.
 */
public class InitReplyExAction extends BroadcastRunnable {
	/**
	 * Sent unchanged to every client in the reply.
	 */
	private WeFiSettingsData m_settings;
	private WeFiExtendedState m_state;


	public InitReplyExAction(SdkClientsSmartCollection clntsColl, WeFiSettingsData settings, WeFiExtendedState state) {
		super(clntsColl);
		m_settings = settings;
		m_state = state;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// The result is always WeANDSFResults.OK and the last argument always null. The identity
		// passed is the receiving client's own, so each client gets its own id back.
		clnt.callback().onInitReplyExtended(clntId, WeANDSFResults.OK, m_state, m_settings, null);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onInitReplyExtended;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
