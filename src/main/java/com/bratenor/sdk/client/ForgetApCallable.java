/*
 * Forwards a forget request for one access point to the service proxy, with the client's callback
 * and identity. The access point is stored by the constructor or reset, so a reused instance
 * forgets whichever one was set last. Status is reported under FORGET_AP.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class ForgetApCallable extends WeFiClientCallable {
	private WeFiAPInfo m_apInfo;

	ForgetApCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiAPInfo apInfo) {
		super(clnt);
		reset(clnt, obsrvr, apInfo);
	}
	
	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, WeFiAPInfo apInfo) {
		super.reset(clnt);
		m_apInfo = apInfo;
		
	}

	@Override
	protected void innerCall() throws RemoteException {
		// The service's return value is ignored, so a refused request triggers no fallback
		// callback.
		m_clnt.m_serviceProxy.forgetAp(m_clnt.m_callback, m_clnt.m_id, m_apInfo);
	}

	@Override
	public boolean validateInitialization() {
		// true means yes validate initialization state
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.FORGET_AP, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

	
}
