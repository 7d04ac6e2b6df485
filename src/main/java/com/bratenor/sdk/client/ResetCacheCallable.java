/*
 * Sends a cache-reset request to the client's service proxy. reset stores the client and a quit
 * flag, and innerCall passes the flag with the callback and client id. sendStatusOnService reports
 * under RESET_WEFI_CACHE. Both checks return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class ResetCacheCallable extends WeFiClientCallable {
	/**
	 * Passed unchanged to resetWefiCache along with the callback and client id; this class never
	 * reads it in any other place.
	 */
	private boolean m_isQuitNeeded;

	ResetCacheCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			boolean isQuitNeeded) {
		super(clnt);
		reset(clnt, obsrvr, isQuitNeeded);
	}

	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			boolean isQuitNeeded) {
		super.reset(clnt);
		m_isQuitNeeded = isQuitNeeded;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.resetWefiCache(m_clnt.m_callback,
				m_clnt.m_id, m_isQuitNeeded);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt.updateRequestStatus(WeFiRequests.RESET_WEFI_CACHE, error);		
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
