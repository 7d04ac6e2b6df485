/*
 * Sends a web venue update to the service proxy's ugmWebVenueUpdate. reset stores the client, a
 * state, a domain, a type number and a venue, and innerCall sends all four with the callback and
 * client id in that order. Status is reported under UGM_VENUE_WEB_UPDATE. Both checks return true
 * for any input.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiUgmDomain;

public class UgmVenueWebUpdateCallable extends WeFiClientCallable {
	/**
	 * State supplied by the caller, separate from the WeFiBasicState that checkActionByState
	 * receives and does not inspect.
	 */
	private WeFiExtendedState m_state;
	private WeFiUgmDomain m_ugmDomain;
	/**
	 * Plain int passed through to ugmWebVenueUpdate with no range check here.
	 */
	private int m_ugmType;
	private Venue m_venue;

	UgmVenueWebUpdateCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			WeFiExtendedState state, WeFiUgmDomain ugmDomain, int ugmType, Venue venue) {
		super(clnt);
		reset(clnt, obsrvr, state, ugmDomain, ugmType, venue);
	}

	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			WeFiExtendedState state, WeFiUgmDomain ugmDomain, int ugmType, Venue venue) {
		super.reset(clnt);
		m_state = state;
		m_ugmDomain = ugmDomain;
		m_ugmType = ugmType;
		m_venue = venue;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.ugmWebVenueUpdate(m_clnt.m_callback,
				m_clnt.m_id, m_state, m_ugmDomain, m_ugmType, m_venue);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt
				.updateRequestStatus(WeFiRequests.UGM_VENUE_WEB_UPDATE, error);		
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
