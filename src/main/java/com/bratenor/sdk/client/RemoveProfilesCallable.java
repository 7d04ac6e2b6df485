/*
 * Sends a profile-removal request to the client's service proxy. reset stores the client and the
 * removal type, and innerCall forwards that type with the client's callback and id.
 * sendStatusOnService reports results under REMOVE_PROFILES. Neither the initialization check nor
 * the state check ever holds the request back.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class RemoveProfilesCallable extends WeFiClientCallable {
	private RemoveProfilesType m_removeProfilesType;

	RemoveProfilesCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			RemoveProfilesType removeType) {
		super(clnt);
		// Construction goes through reset, so a new object and one refilled later through reset
		// end up with the same fields.
		reset(clnt, obsrvr, removeType);
	}

	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			RemoveProfilesType removeType) {
		super.reset(clnt);
		m_removeProfilesType = removeType;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.removeProfiles(m_clnt.m_callback,
				m_clnt.m_id, m_removeProfilesType);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt.updateRequestStatus(WeFiRequests.REMOVE_PROFILES, error);		
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
