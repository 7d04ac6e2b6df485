/*
 * Asks the service proxy for the basic state, passing the client's callback and id so the answer
 * comes back through that callback. Status is reported under GET_WEFI_BASIC_STATE, and the
 * initialization and state checks always pass.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;

class BasicStateCallable extends WeFiClientCallable
{
	BasicStateCallable(final WeFiBaseClient clnt)
	{
		super(clnt);
	}

	@Override
	public void reset(final WeFiBaseClient clnt)
	{
		super.reset(clnt);
	}

	@Override
	protected void innerCall() throws RemoteException
	{
		WeANDSFResults rc = m_clnt.m_serviceProxy.getWeFiBasicState(m_clnt.m_callback, m_clnt.m_id);
		if (rc != WeANDSFResults.OK)
		{
			// Any non-OK return code delivers null to the callback, which signals the error.
			m_clnt.m_callback.onWeFiBasicStateReceived(null); // error ret
		}
	}

	@Override
	public boolean validateInitialization()
	{
		return true;
	}

	@Override
	protected void sendStatusOnService(final WeANDSFResults status) throws RemoteException
	{
		m_clnt.updateRequestStatus(WeFiRequests.GET_WEFI_BASIC_STATE, status);
	}

	@Override
	protected boolean checkActionByState(final WeFiBasicState state)
	{
		return true;
	}
}
