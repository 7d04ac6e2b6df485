/*
 * Tells the service proxy to kill the WeFi process, passing the client's callback and identity.
 * The observer parameter of the constructor and reset is accepted but not stored. The call's
 * return value is not checked, so no fallback callback follows a refusal. Status is reported under
 * KILL_WEFI_PROCESS.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class KillWeFiProcessCallable extends WeFiClientCallable {

	KillWeFiProcessCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr) {
		super(clnt);
		reset(clnt, obsrvr);
	}
	
	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.killWeFiProcess(m_clnt.m_callback, m_clnt.m_id);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.KILL_WEFI_PROCESS, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
