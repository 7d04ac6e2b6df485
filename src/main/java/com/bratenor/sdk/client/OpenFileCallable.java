/*
 * Asks the service proxy to open a named file, with the client's callback and identity. The file
 * name is kept from the constructor or the last reset and read when innerCall runs. No result is
 * checked, so no fallback callback is raised. Status is reported under OPEN_FILE.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

public class OpenFileCallable extends WeFiClientCallable {

	OpenFileCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, String fileName) {
		super(clnt);
		reset(clnt, obsrvr, fileName);
	}
	
	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, String fileName) {
		super.reset(clnt);
		m_fileName = fileName;
	}

	private String m_fileName;
	
	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.openFile(m_clnt.m_callback, m_clnt.m_id, m_fileName);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.OPEN_FILE, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
