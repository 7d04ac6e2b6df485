/*
 * Asks the service proxy to send all errors. The request carries only the client's callback and
 * id. Status is reported under SEND_ALL_ERRORS. Neither the initialization check nor the state
 * check ever stops it.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SendAllErrorsCallable extends WeFiClientCallable {
	SendAllErrorsCallable(WeFiBaseClient clnt,
			IWeFiTestLevelObserver obsrvr) {
		super(clnt);
		reset(clnt, obsrvr);
	}

	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.sendAllErrors(m_clnt.m_callback,
				m_clnt.m_id);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt.updateRequestStatus(WeFiRequests.SEND_ALL_ERRORS, error);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		// Returns true for any state, null included.
		return true;
	}

}
