/*
 * Passes a mock cell location to the service proxy. reset stores the client and the location, and
 * innerCall sends the location with the callback and client id. Status is reported under
 * SET_MOCK_CELL_LOCATION. Both checks return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiRequests;

public class SetMockCellLocationCallable extends WeFiClientCallable {
	/**
	 * Location given at construction or reset and forwarded unchanged to setMockCellLocation.
	 */
	private WeFiLocation m_mocklLoc;

	SetMockCellLocationCallable(WeFiBaseClient clnt,
			IWeFiTestLevelObserver obsrvr, WeFiLocation mocklLoc) {
		super(clnt);
		reset(clnt, obsrvr, mocklLoc);
	}

	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			WeFiLocation mocklLoc) {
		super.reset(clnt);
		m_mocklLoc = mocklLoc;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.setMockCellLocation(
				m_clnt.m_callback, m_clnt.m_id, m_mocklLoc);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt
				.updateRequestStatus(WeFiRequests.SET_MOCK_CELL_LOCATION, error);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
