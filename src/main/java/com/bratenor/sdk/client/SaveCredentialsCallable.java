/*
 * Forwards one set of realm credentials to the service proxy's saveRealmCredentials. reset stores
 * the client and the three strings, and innerCall sends them with the client's callback and id.
 * Status is reported under SAVE_REALM_CREDENTIALS. Both checks return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SaveCredentialsCallable extends WeFiClientCallable {
	/**
	 * Realm id, user name and password are kept as given, with no null or empty check, and handed
	 * to saveRealmCredentials in that order.
	 */
	private String m_realmId;
	private String m_userName;
	private String m_password;

	SaveCredentialsCallable(WeFiBaseClient clnt,
			IWeFiTestLevelObserver obsrvr, String realmId, String userName,
			String password) {
		super(clnt);
		reset(clnt, obsrvr, realmId, userName, password);
	}

	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			String realmId, String userName, String password) {
		super.reset(clnt);
		m_realmId = realmId;
		m_userName = userName;
		m_password = password;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.saveRealmCredentials(m_clnt.m_callback,
				m_clnt.m_id, m_realmId, m_userName, m_password);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt
				.updateRequestStatus(WeFiRequests.SAVE_REALM_CREDENTIALS, error);		
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
