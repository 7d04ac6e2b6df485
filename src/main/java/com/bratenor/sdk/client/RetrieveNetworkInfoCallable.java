/*
 * Sends one Wi-Fi info request to the service's retrieveNetworkInfo with the client's callback and
 * identity; the answer arrives through the callback stub's onWeANDSFSearchResponse, and the
 * request's status goes to updateRequestStatus as RETRIEVE_NETWORK_INFO.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

/**
 * Asks the service what it knows of one Wi-Fi network; the answer comes back as a search response.
 */
class RetrieveNetworkInfoCallable extends WeFiClientCallable {
	private WeANDSFWifiInfoRequest m_wifiNetworkInfo;

	RetrieveNetworkInfoCallable(WeFiBaseClient clnt, WeANDSFWifiInfoRequest wifiNetworkInfo) {
		super(clnt);
		reset(clnt, wifiNetworkInfo);
	}

	/**
	 * Used by the constructor and for reuse; executeRemoteRequest queues a clone, so the next
	 * reset does not change a queued call's fields.
	 */
	public void reset(WeFiBaseClient clnt, WeANDSFWifiInfoRequest wifiNetworkInfo) {
		super.reset(clnt);
		m_wifiNetworkInfo = wifiNetworkInfo;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.retrieveNetworkInfo(m_clnt.m_callback, m_clnt.m_id, m_wifiNetworkInfo);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.RETRIEVE_NETWORK_INFO, statusOnService);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
