/*
 * Sends an API key, counter name and amount to the service's updateDataCount with the client's
 * callback and identity; the counter's new value comes back through the callback stub's
 * onUpdateDataCountResponse, and the request's status goes to updateRequestStatus as
 * UPDATE_DATA_COUNT.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Adds a count to a custom counter; the new value comes back through the callback.
 */
class UpdateDataCountCallable extends WeFiClientCallable {
	private String m_apiKey;
	private String m_counterName;
	private long m_countToAdd;

	UpdateDataCountCallable(WeFiBaseClient clnt, String apiKey, String counterName, long countToAdd) {
		super(clnt);
		reset(clnt, apiKey, counterName, countToAdd);
	}

	/**
	 * Every field is overwritten, so a reused object carries nothing from its previous request.
	 */
	public void reset(WeFiBaseClient clnt, String apiKey, String counterName, long countToAdd) {
		super.reset(clnt);
		m_apiKey = apiKey;
		m_counterName = counterName;
		m_countToAdd = countToAdd;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.updateDataCount(m_clnt.m_callback, m_clnt.m_id, m_apiKey, m_counterName, m_countToAdd);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.UPDATE_DATA_COUNT, statusOnService);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
