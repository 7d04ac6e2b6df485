/*
 * Asks the service to turn Wi-Fi on. When the state shows Wi-Fi neither off nor turning off, it
 * reports that state instead. Status is reported under TURN_WIFI_ON.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiWiFiState;

class TurnWiFiOnCallable extends WeFiClientCallable {
	TurnWiFiOnCallable(WeFiBaseClient clnt) {
		super(clnt);
	}

	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		WeANDSFResults res = m_clnt.m_serviceProxy.turnWiFiOn(m_clnt.m_callback, m_clnt.m_id);
		// A non-OK result is passed on as a null onWiFiStateChanged callback.
		if (res != WeANDSFResults.OK){
			m_clnt.m_callback.onWiFiStateChanged(null);	
		}
	}
	
	@Override
	public boolean validateInitialization() {
		return true;
	}	
	
	@Override
	protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
		this.m_clnt.updateRequestStatus(WeFiRequests.TURN_WIFI_ON, error);			
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		boolean proceed = false;
		// This is the inverse of the Wi-Fi-off check. Any state other than DISABLED or DISABLING
		// is reported and returns false, while DISABLED, DISABLING or a null state returns true.
		if ((state != null) && (state.getWiFiState() != WeFiWiFiState.DISABLED) && (state.getWiFiState() != WeFiWiFiState.DISABLING)){
			try{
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
