/*
 * Asks the service for its SDK version through the client's proxy, passing the client's callback
 * and id so the answer returns by that callback. Its state check always passes, and
 * validateInitialization returns true, so the client must be initialized before the request is
 * taken.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Asks the service for its SDK version.
 */
class WeFiSdkServiceVersionCallable extends WeFiClientCallable {
	WeFiSdkServiceVersionCallable(WeFiBaseClient clnt) {
		super(clnt);
		reset(clnt);
	}

	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		// Runs inside call(); a RemoteException here is caught there and reported through
		// sendStatusOnService with GENERAL_ERROR.
		m_clnt.m_serviceProxy.weFiSdkServiceVersion(m_clnt.m_callback, m_clnt.m_id);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		// Marks the GET_WEFI_SDK_SERVICE_VERSION request with the given status.
		m_clnt.updateRequestStatus(WeFiRequests.GET_WEFI_SDK_SERVICE_VERSION, statusOnService);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
