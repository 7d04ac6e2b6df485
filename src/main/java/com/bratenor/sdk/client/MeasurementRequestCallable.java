/*
 * Sends a measurement request to the service proxy with the client's callback and identity. If the
 * service returns anything but OK, the callback's onMeasurementRequest is called at once with a
 * null extended state. Status is reported under GET_WEFI_MEASUREMENT.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class MeasurementRequestCallable extends WeFiClientCallable {

	MeasurementRequestCallable(WeFiBaseClient clnt) {
		super(clnt);
	}

	@Override
	public void reset(WeFiBaseClient clnt) {
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException {
		WeANDSFResults res = m_clnt.m_serviceProxy.measurementRequest(
				m_clnt.m_callback, m_clnt.m_id);
		if (res != WeANDSFResults.OK) {
			// Gives listeners of onMeasurementRequest an immediate null reply when the service
			// refuses the request.
			m_clnt.m_callback.onMeasurementRequest(null);
		}
	}

	@Override
	public boolean validateInitialization() {
		// true means yes validate initialization state
		return true;
	}
	
	@Override
	protected void sendStatusOnService(WeANDSFResults statusOnService) throws RemoteException {
		m_clnt.updateRequestStatus(WeFiRequests.GET_WEFI_MEASUREMENT, statusOnService);
	}
	
	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
