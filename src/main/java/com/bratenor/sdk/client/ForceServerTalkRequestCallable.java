/*
 * Asks the service for a server talk with the client's callback and identity, only on an
 * initialized client, and hands any status for it to updateRequestStatus as FORCE_SERVER_TALK.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Asks the service to talk to the server now; a cache update that follows reports its result.
 */
class ForceServerTalkRequestCallable extends WeFiClientCallable {
	ForceServerTalkRequestCallable(WeFiBaseClient clnt) {
		super(clnt);
		reset(clnt);
	}

	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.forceServerTalk(m_clnt.m_callback, m_clnt.m_id);
	}

	@Override
	public boolean validateInitialization() {
		// True makes executeRemoteRequest run validateInit first, so an uninitialized client
		// throws before anything is queued.
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.FORCE_SERVER_TALK, statusOnService);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
