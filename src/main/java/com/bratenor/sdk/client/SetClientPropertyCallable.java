package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.GsonConvert;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * Sets one property of the engine's settings to its value in the given data.
 */
class SetClientPropertyCallable extends WeFiClientCallable {
	private SettingsProperties m_property;
	private WeFiSettingsData m_data;

	SetClientPropertyCallable(WeFiBaseClient clnt, SettingsProperties property, WeFiSettingsData data) {
		super(clnt);
		reset(clnt, property, data);
	}

	public void reset(WeFiBaseClient clnt, SettingsProperties property, WeFiSettingsData data) {
		super.reset(clnt);
		m_property = property;
		m_data = data;
	}

	/** The copy takes its own data, as the setting changer writes its next value into the same data. */
	@Override
	protected WeFiClientCallable clone() {
		SetClientPropertyCallable copy = (SetClientPropertyCallable) super.clone();
		copy.m_data = (WeFiSettingsData) GsonConvert.readTypeFromJson(GsonConvert.writeToJson(m_data), WeFiSettingsData.class);
		return copy;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.setClientProperty(m_clnt.m_callback, m_clnt.m_id, m_property, m_data);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.SET_WEFI_PROPERTY, statusOnService);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
