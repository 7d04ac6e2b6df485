/*
 * Runs the init request for a client. reset makes sure the client has an identity built from the
 * callback flags. innerCall starts init through the client's own callWeFiInit instead of calling
 * the service proxy directly. A non-OK result is answered at once with a null basic init reply.
 * This is the only callable shown whose validateInitialization returns false.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

class InitCallable extends WeFiClientCallable {

	public InitCallable(WeFiBaseClient clnt, Long callbackFlags) {
		super(clnt);
		reset(clnt, callbackFlags);
	}
	
	public void reset(WeFiBaseClient clnt, Long callbackFlags) {
		super.reset(clnt);
		// An identity is created only when none exists, so later inits keep the first identity.
		// callbackFlags is unboxed here, so it must be non-null whenever a new identity is
		// created.
		if(m_clnt.m_id==null)clnt.m_id= new WeFiSdkClientIdentity(callbackFlags.longValue());
	}

	@Override
	protected void innerCall() throws RemoteException {
		WeANDSFResults res = m_clnt.callWeFiInit();
		if (res != WeANDSFResults.OK) {
			// A null reply tells the waiting observer that init did not succeed.
			m_clnt.m_callback.onInitReplyBasic(null, null, null);
		}
	}

	@Override
	public boolean validateInitialization() {
		// false means not validating initialization state yet - so the
		// init won't return it "not initialized"
		return false;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.INIT, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
