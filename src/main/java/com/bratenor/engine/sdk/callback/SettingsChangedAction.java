/*
 * Broadcasts a settings change to clients registered for onGetWeANDSFSetting. It sends the current
 * state, the property that changed and all the settings, in that order. All three are captured at
 * construction.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * Tells the clients which setting changed, with all the settings.
 */
public class SettingsChangedAction extends BroadcastRunnable {
	private WeFiExtendedState m_state;
	/**
	 * Identifies the one setting that changed; m_settings holds all of them.
	 */
	private SettingsProperties m_property;
	private WeFiSettingsData m_settings;


	public SettingsChangedAction(SdkClientsSmartCollection clntsColl, WeFiExtendedState state, SettingsProperties property, WeFiSettingsData settings) {
		super(clntsColl);
		m_state = state;
		m_property = property;
		m_settings = settings;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException {
		// Every client gets the full settings, so a client can read the new value without a
		// separate request.
		clnt.callback().onSettingsChanged(m_state, m_property, m_settings);
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() {
		// The flag name differs from the callback; clients must register onGetWeANDSFSetting to
		// get onSettingsChanged.
		return WeFiCallbackBitFlags.onGetWeANDSFSetting;
	}

	@Override
	public boolean nullCallbackAllowed() {
		return false;
	}
}
