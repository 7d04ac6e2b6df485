/*
 * Sends a search for networks near the device to the service proxy, carrying the caller's filter.
 * reset stores the client and filter, and innerCall passes them with the callback and client id.
 * Status is reported under SEARCH_NETWORKS_IN_VICINITY. Both checks return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class SearchNetworksInVicinityCallable extends WeFiClientCallable {
	/**
	 * Package-visible and kept as the caller's filter object; reset replaces it, and innerCall
	 * sends it as it stands.
	 */
	WeANDSFSearchFilter m_searchRequest;

	SearchNetworksInVicinityCallable(WeFiBaseClient clnt,
			WeANDSFSearchFilter searchRequest) {
		super(clnt);
		reset(clnt, searchRequest);
	}

	public void reset(WeFiBaseClient clnt, WeANDSFSearchFilter searchRequest) {
		super.reset(clnt);
		m_searchRequest = searchRequest;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.searchNetworksInVicinity(m_clnt.m_callback,
				m_clnt.m_id, m_searchRequest);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt.updateRequestStatus(
				WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, error);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
