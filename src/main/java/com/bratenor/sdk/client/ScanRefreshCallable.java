/*
 * Asks the service for a fresh access-point list. Before the call, it can answer locally when the
 * state shows Wi-Fi is off or turning off. Status is reported under SCAN_REFRESH.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiWiFiState;

class ScanRefreshCallable extends WeFiClientCallable {
	ScanRefreshCallable(WeFiBaseClient clnt) {
		super(clnt);
	}

	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		WeANDSFResults res = m_clnt.m_serviceProxy.scanRefresh(m_clnt.m_callback, m_clnt.m_id);
		// A non-OK result is passed on as a null onApListRefreshed callback; an OK result fires no
		// callback here.
		if (res != WeANDSFResults.OK){
			m_clnt.m_callback.onApListRefreshed(null);
		}
	}
	
	@Override
	public boolean validateInitialization() {
		return true;
	}	
	
	@Override
	protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
		this.m_clnt.updateRequestStatus(WeFiRequests.SCAN_REFRESH, error);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		boolean proceed = false;
		// When Wi-Fi is DISABLED or DISABLING, both callbacks report the current state and false
		// is returned. A null state, or any other Wi-Fi state, returns true.
		if ((state != null) && ((state.getWiFiState() == WeFiWiFiState.DISABLED) || (state.getWiFiState() == WeFiWiFiState.DISABLING))){
			try{
				// If this first callback throws, the second is skipped and only the stack trace is
				// logged.
				m_clnt.m_callback.onApListRefreshedNoChange();
				m_clnt.m_callback.onWiFiStateChanged((WeFiExtendedState)state);	
			}catch(Exception e){
				LOG.e(Log.getStackTraceString(e));
			}			
		}
		else{
			proceed = true;
		}
		return proceed;
	}
}
