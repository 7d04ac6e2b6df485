package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Asks the service to release internet over WiFi, asking it to turn WiFi off unless leaveWiFiOn.
 * No returned status is checked, so no fallback callback fires on failure.
 */
class ReleaseInternetOverWiFiCallable extends WeFiClientCallable {

	ReleaseInternetOverWiFiCallable(WeFiBaseClient clnt, boolean leaveWiFiOn) {
		super(clnt);
		reset(clnt, leaveWiFiOn);
	}

	public void reset(WeFiBaseClient clnt, boolean leaveWiFiOn) {
		super.reset(clnt);

		m_leaveWiFiOn = leaveWiFiOn;

	}

	private boolean m_leaveWiFiOn;

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.releaseInternetOverWiFi(m_clnt.m_callback,
				m_clnt.m_id, !m_leaveWiFiOn);
	}

	@Override
	public boolean validateInitialization() {
		// true means yes validate initialization state
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.RELEASE_INTERNET_OVER_WIFI, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
	

}
