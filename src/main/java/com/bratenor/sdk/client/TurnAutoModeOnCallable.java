/*
 * Asks the service to turn auto mode on. When the state already shows screen-on auto mode, it
 * reports that state instead. Status is reported under TURN_AUTO_MODE_ON, and a non-OK service
 * result is passed on as null to both auto-mode callbacks.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;

class TurnAutoModeOnCallable extends WeFiClientCallable {
	TurnAutoModeOnCallable(WeFiBaseClient clnt) {
		super(clnt);
	}

	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		WeANDSFResults res = m_clnt.m_serviceProxy.turnAutoModeOn(m_clnt.m_callback, m_clnt.m_id);
		// Extended callback first, then basic, each with null; an OK result fires no callback
		// here.
		if (res != WeANDSFResults.OK){
			m_clnt.m_callback.onWeFiAutoModeChangedExtended(null);
			m_clnt.m_callback.onWeFiAutoModeChangedBasic(null);	
		}
	}
	
	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error) throws RemoteException {
		this.m_clnt.updateRequestStatus(WeFiRequests.TURN_AUTO_MODE_ON, error);			
	}

	/**
	 * If auto mode is already on (the screen-on auto mode), the current state is reported and the
	 * request stops. A null state lets it proceed.
	 */
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		boolean proceed = false;
		
		// Only AUTO_ON_SCRN_ON stops the request. A state in AUTO_ON_SCRN_OFF, or in any other
		// mode, returns true and goes on to the service.
		if ((state != null) && 
				(state.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON))){
			try{
				WeFiExtendedState extStt = (WeFiExtendedState)state;
				m_clnt.m_callback.onWeFiAutoModeChangedExtended(extStt);
			}
			catch(Exception e){
				try{
					m_clnt.m_callback.onWeFiAutoModeChangedBasic(state);
				}catch (Exception ex){
					LOG.e(Log.getStackTraceString(ex));
				}				
			}			
		}
		else{
			proceed = true;
		}
		return proceed;
	}
}
