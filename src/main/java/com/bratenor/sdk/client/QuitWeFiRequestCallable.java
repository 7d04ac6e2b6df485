/*
 * Sends a quit request to the service proxy for this client's callback and identity. It holds no
 * request data beyond the client, so reset only rebinds the client. The result of quitWeFi is not
 * examined. Status is reported under QUIT_WEFI.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class QuitWeFiRequestCallable extends WeFiClientCallable {

	QuitWeFiRequestCallable(WeFiBaseClient clnt) {
		super(clnt);
	}

	@Override
	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.quitWeFi(m_clnt.m_callback, m_clnt.m_id);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService)
			throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.QUIT_WEFI, statusOnService);

	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
