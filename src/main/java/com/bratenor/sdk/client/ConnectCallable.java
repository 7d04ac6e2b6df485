/*
 * Sends a connect request for one access point through the client's service proxy and reports the
 * outcome through the client callback. innerCall issues the request, and checkActionByState
 * reports success once the current state's active access point has the target SSID.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;
import android.util.Log;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiRequests;

class ConnectCallable extends WeFiClientCallable
{
	private WeFiAPInfo m_ap;

	ConnectCallable(WeFiBaseClient clnt, WeFiAPInfo apInfo)
	{
		super(clnt);

		// The constructor goes through reset so that a new instance and a reused one store the
		// access point the same way.
		reset(clnt, apInfo);
	}

	public void reset(WeFiBaseClient clnt, WeFiAPInfo apInfo)
	{
		super.reset(clnt);

		m_ap = apInfo;
	}

	@Override
	protected void innerCall() throws RemoteException
	{
		WeANDSFResults res = m_clnt.m_serviceProxy.connect(m_clnt.m_callback,
				m_clnt.m_id, m_ap);
		
		// Any result other than OK ends the request at once, with a null reason and a null state.
		if (res != WeANDSFResults.OK)
		{
			m_clnt.m_callback.onConnectRequestEnded(null, null);
		}
	}

	@Override
	public boolean validateInitialization()
	{
		return true;
	}

	@Override
	protected void sendStatusOnService(WeANDSFResults error)
			throws RemoteException
	{
		m_clnt.updateRequestStatus(WeFiRequests.CONNECT, error);
	}

	@Override
	protected boolean checkActionByState(WeFiBasicState state)
	{
		// Matching is by SSID only. A null state, a null active access point or a null target
		// counts as no match.
		if (state == null || state.getActiveAP() == null || m_ap == null
				|| !m_ap.getSSID().equals(state.getActiveAP().getSSID()))
		{
			return true;
		} else
		{
			WeFiExtendedState extStt = (WeFiExtendedState) state;

			// An exception from the callback is logged and swallowed, so false is still returned.
			try
			{
				m_clnt.m_callback.onConnectRequestEnded(
						WeFiConnectEndReason.SUCCESS, extStt);
			} catch (Exception e)
			{
				LOG.e(Log.getStackTraceString(e));
			}

			return false;
		}
	}
}
