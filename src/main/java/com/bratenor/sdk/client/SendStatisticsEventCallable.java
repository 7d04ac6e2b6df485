/*
 * Forwards one statistics event to the service proxy. The event is stored at construction or
 * through reset, and innerCall sends it with the client's callback and id. Status is reported
 * under STATISTICS_EVENT. Both checks return true.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiStatEventsITF;

public class SendStatisticsEventCallable extends WeFiClientCallable {
	WeFiStatEventsITF m_event;

	SendStatisticsEventCallable(WeFiBaseClient clnt,
			IWeFiTestLevelObserver obsrvr, WeFiStatEventsITF statEvent) {
		super(clnt);
		// Calls the inherited single-argument reset and then sets m_event directly, leaving the
		// object as the three-argument reset would.
		reset(clnt);
		m_event = statEvent;
	}

	public void reset(WeFiBaseClient clnt, IWeFiTestLevelObserver obsrvr,
			WeFiStatEventsITF statEvent) {
		super.reset(clnt);
		m_event = statEvent;
	}

	@Override
	protected void innerCall() throws RemoteException {
		m_clnt.m_serviceProxy.sendStatisticsEvent(m_clnt.m_callback,
				m_clnt.m_id, m_event);
	}

	@Override
	public boolean validateInitialization() {
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException {
		this.m_clnt.updateRequestStatus(WeFiRequests.STATISTICS_EVENT, error);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state) {
		return true;
	}

}
