/*
 * Broadcasts an affinity change to every client whose flags include onApAffinityChanged. The state
 * and affinity are fixed at construction. activate pulls the SSID and BSSID of the active access
 * point out of the state, and sends them with the affinity.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

/**
 * Tells the clients that the affinity of the active access point changed.
 */
public class ApAffinityChangedAction extends BroadcastRunnable {
	/**
	 * Used only to find the active access point; it may be null.
	 */
	private WeFiExtendedState m_state;
	private WeFiApAffinity m_affinity;


	public ApAffinityChangedAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state, WeFiApAffinity affinity) {
		super(clntsColl);
		m_state = state;
		m_affinity = affinity;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// The affinity is of the active access point.
		WeFiAPInfo ap = (m_state == null) ? null : m_state.getActiveAP();
		// A null state or a missing active access point gives null SSID and BSSID, and the
		// affinity is still sent. For example, with no active AP the callback gets (null, null,
		// affinity).
		String ssid = (ap == null) ? null : ap.getSSID();
		String bssid = (ap == null) ? null : ap.getBSSIDAsString();
		clnt.callback().onApAffinityChanged(ssid, bssid, m_affinity);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		// Only clients that registered for this flag get the callback.
		return WeFiCallbackBitFlags.onApAffinityChanged;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
