/*
 * Passes one internal command to the service through the client's proxy, with the client's
 * callback and id. The command comes from the constructor or from reset, so the client can reuse
 * one callable for its next command. The state check always lets the request through.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Sends one internal command to the service.
 */
class internalCmdsCallable extends WeFiClientCallable {
	private WeFiInternalCmds m_cmd;

	internalCmdsCallable(WeFiBaseClient clnt, WeFiInternalCmds cmd) {
		super(clnt);
		reset(clnt, cmd);
	}

	/**
	 * Sets both the client and the command, so a reused callable does not keep the previous
	 * command.
	 */
	public void reset(WeFiBaseClient clnt, WeFiInternalCmds cmd) {
		super.reset(clnt);
		m_cmd = cmd;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.internalCmd(m_clnt.m_callback, m_clnt.m_id, m_cmd);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		// A failure is recorded under INTERNAL_CMD, not under the command that failed.
		m_clnt.updateRequestStatus(WeFiRequests.INTERNAL_CMD, statusOnService);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
