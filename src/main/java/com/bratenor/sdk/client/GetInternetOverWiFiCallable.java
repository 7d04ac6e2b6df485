/*
 * Asks the service to provide internet over WiFi. The forceWiFiOn flag is passed through
 * unchanged. If the service returns anything but OK, both the basic and the extended search-ended
 * callbacks fire with null arguments, so listeners of either kind see the search end. Status is
 * reported under GET_INTERNET_OVER_WIFI.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class GetInternetOverWiFiCallable extends WeFiClientCallable {

	GetInternetOverWiFiCallable(WeFiBaseClient clnt, int timeOutSec, boolean forceWiFiOn) {
		super(clnt);
		reset(clnt, forceWiFiOn);
	}

	public void reset(WeFiBaseClient clnt, boolean forceWiFiOn) {
		super.reset(clnt);
		m_forceWiFiOn = forceWiFiOn;
	}

	private boolean m_forceWiFiOn;

	@Override
	protected void innerCall() throws RemoteException {
		WeANDSFResults res = m_clnt.m_serviceProxy.getInternetOverWiFi(
				m_clnt.m_callback, m_clnt.m_id, m_forceWiFiOn);
		if (res != WeANDSFResults.OK) {
			// Both callbacks are called, in basic-then-extended order, because either kind of
			// listener may be waiting.
			m_clnt.m_callback.onInternetSearchEndedBasic(null, null);
			m_clnt.m_callback.onInternetSearchEndedExtended(null, null);
		}
	}

	@Override
	public boolean validateInitialization() {
		// true means yes validate initialization state
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.GET_INTERNET_OVER_WIFI, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
