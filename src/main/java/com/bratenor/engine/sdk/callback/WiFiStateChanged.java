/*
 * Broadcasts a new Wi-Fi state to clients registered for onWiFiStateChanged. Before the broadcast
 * it may clear a Wi-Fi entry in the map that TurnWiFiOnAction and TurnWiFiOffAction check. A state
 * reporting Wi-Fi on releases a held turn-on. A DISABLED state releases a held turn-off.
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
import com.bratenor.sdk.common.WeFiWiFiState;

/**
 * Sends the clients the new Wi-Fi state. Wi-Fi reaching on answers a pending turn-on request, and
 * reaching off a turn-off request, so another may be made at once.
 */
public class WiFiStateChanged extends BroadcastRunnable {
	private WeFiExtendedState m_state;
	/**
	 * The map shared with TurnWiFiOnAction and TurnWiFiOffAction.
	 */
	private RequiredDelayActionsMap m_timedActions;

	public WiFiStateChanged(SdkClientsSmartCollection clntsColl, WeFiExtendedState state, RequiredDelayActionsMap timedActions) {
		super(clntsColl);
		m_state = state;
		m_timedActions = timedActions;
	}

	@Override
	public void onRun() {
		// A null state clears nothing, but is still broadcast.
		if (m_state != null) {
			// On is checked first, so DISABLED is tested only when Wi-Fi is not on. Any other
			// state clears neither entry, and a held request keeps blocking until a matching state
			// arrives.
			if (m_state.isWiFiOn())
				m_timedActions.clear(WeFiRequests.TURN_WIFI_ON);
			else if (WeFiWiFiState.DISABLED.equals(m_state.getWiFiState()))
				m_timedActions.clear(WeFiRequests.TURN_WIFI_OFF);
		}
		// Clearing happens before any client is called, so a new turn-on or turn-off can start
		// during the broadcast.
		super.onRun();
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		clnt.callback().onWiFiStateChanged(m_state);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		return WeFiCallbackBitFlags.onWiFiStateChanged;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
