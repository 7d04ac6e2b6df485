/*
 * Asks the service for the client's extended state through the service proxy, using the client's
 * callback and identity. If the service returns anything but OK, the callback is invoked
 * immediately with a null extended state. Status updates are reported under the
 * GET_WEFI_EXTENDED_STATE request.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class ExtendedStateCallable extends WeFiClientCallable {

	ExtendedStateCallable(WeFiBaseClient clnt) {
		super(clnt);
	}

	@Override
	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		WeANDSFResults res = m_clnt.m_serviceProxy.getWeFiExtendedState(m_clnt.m_callback, m_clnt.m_id);
		// Without this, a caller waiting on onWeFiExtendedStateReceived gets no reply when the
		// request is refused.
		if (res != WeANDSFResults.OK) {
			m_clnt.m_callback.onWeFiExtendedStateReceived(null);
		}
	}

	@Override
	public boolean validateInitialization() {
		// true means yes validate initialization state
		return true;
	}
	
	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.GET_WEFI_EXTENDED_STATE, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
