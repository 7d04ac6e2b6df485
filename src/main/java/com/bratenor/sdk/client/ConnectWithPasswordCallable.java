/*
 * Wraps a connect-with-password request as a client callable. The constructor or reset stores the
 * client, access point and password. innerCall then passes them to the service proxy together with
 * the client's callback and identity. If the service answers anything but OK, the callback at once
 * gets a connect-ended event with null reason and state, so a waiting listener still sees the
 * request finish.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class ConnectWithPasswordCallable extends WeFiClientCallable {

	ConnectWithPasswordCallable(WeFiBaseClient clnt, WeFiAPInfo apInfo,
			String pswd) {
		super(clnt);
		reset(clnt, apInfo, pswd);
	}
	
	/**
	 * Reuses this instance for a new request by replacing the client, access point and password in
	 * one step.
	 */
	public void reset(WeFiBaseClient clnt, WeFiAPInfo apInfo,
			String pswd) {
		super.reset(clnt);
		m_ap = apInfo;
		m_pswd = pswd;
	}
	
	private WeFiAPInfo m_ap;
	private String m_pswd;

	@Override
	protected void innerCall() throws RemoteException {
		WeANDSFResults res = m_clnt.m_serviceProxy.connectWithPassword(m_clnt.m_callback, m_clnt.m_id,
				m_ap, m_pswd);
		// A non-OK result means no connect event will follow, so the end event is sent here.
		if (res != WeANDSFResults.OK) {
			m_clnt.m_callback.onConnectRequestEnded(null, null);
		}
	}

	@Override
	public boolean validateInitialization() {
		// true means yes validate initialization state
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.CONNECT_WITH_PASSWORD, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
