/*
 * Sends the given network list to the service's prioritizeNetworks with the client's callback and
 * identity; the ranked list comes back through the callback stub's onPrioritizeNetworksResponse,
 * and the request's status goes to updateRequestStatus as PRIORITIZE_NETWORKS.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

import java.util.List;

/**
 * Asks the service to rank the given networks; the ranked list comes back through the callback.
 */
class PrioritizeNetworksCallable extends WeFiClientCallable {
	private List<WeANDSFNetworkInfo> m_networks;

	PrioritizeNetworksCallable(WeFiBaseClient clnt, List<WeANDSFNetworkInfo> networks) {
		super(clnt);
		reset(clnt, networks);
	}

	/**
	 * Lets the caller load the next request into this object, since executeRemoteRequest queues a
	 * clone of it.
	 */
	public void reset(WeFiBaseClient clnt, List<WeANDSFNetworkInfo> networks) {
		super.reset(clnt);
		m_networks = networks;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.prioritizeNetworks(m_clnt.m_callback, m_clnt.m_id, m_networks);
	}

	@Override
	public boolean validateInitialization() {
		// True makes executeRemoteRequest require an initialized client.
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.PRIORITIZE_NETWORKS, statusOnService);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
