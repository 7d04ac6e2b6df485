/*
 * Passes the mode to the service's setOperationMode with the client's callback and identity, only
 * once the client is initialized, and reports the request's status to updateRequestStatus as
 * SET_OPERATION_MODE.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Sets the engine's operation (client) mode.
 */
class SetOperationModeCallable extends WeFiClientCallable {
	private ProvisionClientMode m_operationMode;

	SetOperationModeCallable(WeFiBaseClient clnt, ProvisionClientMode operationMode) {
		super(clnt);
		reset(clnt, operationMode);
	}

	public void reset(WeFiBaseClient clnt, ProvisionClientMode operationMode) {
		super.reset(clnt);
		m_operationMode = operationMode;
	}

	@Override
	protected void innerCall() throws RemoteException {
		// m_clnt's proxy and identity are read when the queued copy runs, not when the request was
		// made.
		m_clnt.m_serviceProxy.setOperationMode(m_clnt.m_callback, m_clnt.m_id, m_operationMode);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.SET_OPERATION_MODE, statusOnService);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
