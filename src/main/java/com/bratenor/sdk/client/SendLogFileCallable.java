/*
 * Asks the service proxy to send the log file. The request carries only the client's callback and
 * id. Status is reported under SEND_LOG_FILE. Both checks always return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SendLogFileCallable extends WeFiClientCallable {	
	SendLogFileCallable(WeFiBaseClient clnt) {
		super(clnt);
		reset(clnt);
	}

	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.sendLogFile(m_clnt.m_callback,
				m_clnt.m_id);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt.updateRequestStatus(WeFiRequests.SEND_LOG_FILE, error);			
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		// Returns true for any state, null included.
		return true;
	}


}
