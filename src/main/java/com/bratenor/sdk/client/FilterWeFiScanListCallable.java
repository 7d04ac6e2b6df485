/*
 * Sends a list of access points to the service proxy to filter the scan list, tagged with the
 * client's callback and identity. The list is stored by reference in the constructor or reset and
 * read again when innerCall runs. Status is reported under FILTER_WEFI_SCAN_LIST.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

import java.util.List;

public class FilterWeFiScanListCallable extends WeFiClientCallable {

	FilterWeFiScanListCallable(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, List<WeFiAPInfo> apInfoList) {
		super(clnt);
		reset(clnt, obsrvr, apInfoList);
	}
	
	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr, List<WeFiAPInfo> apInfoList) {
		super.reset(clnt);
		m_apInfoList = apInfoList;
	}

	private List<WeFiAPInfo> m_apInfoList;
	
	@Override
	protected void innerCall() throws RemoteException {
		// The service's return value is not checked, so no fallback callback is issued here.
		m_clnt.m_serviceProxy.filterWeFiScanList(m_clnt.m_callback, m_clnt.m_id, m_apInfoList);
	}

	@Override
	public boolean validateInitialization() {
		// true means yes validate initialization state
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.FILTER_WEFI_SCAN_LIST, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}
}
