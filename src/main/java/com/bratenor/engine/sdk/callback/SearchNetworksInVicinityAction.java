/*
 * Runs a nearby-network search for one SDK client, using the filter captured at construction, and
 * replies with either the result list or an error code. activate validates the SSID match strings
 * first, then calls findWifi on the service commands. Any failure is turned into onRequestError
 * for SEARCH_NETWORKS_IN_VICINITY.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;
import android.text.TextUtils;

import com.bratenor.cache.findwifi.WfFindWifiException;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.ArrayList;

public class SearchNetworksInVicinityAction extends BroadcastRunnable
{
	private WeANDSFSearchFilter m_searchRequest;

	public SearchNetworksInVicinityAction(SdkClientsSmartCollection clntsColl, WeANDSFSearchFilter searchRequest) 
	{
		super(clntsColl);
		m_searchRequest = searchRequest;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException 
	{
		SdkService.LOG.i("SearchNetworksInVicinityRequest from SDK for: " + m_searchRequest);
		
		// A null or zero-length SSID array means no SSID restriction. Otherwise a single null or
		// empty entry, e.g. {"home", ""}, rejects the whole filter with INVALID_SEARCH_FILTER
		// before any search runs.
		String[] matchSsid = m_searchRequest.getSsidMatch();
		if (null != matchSsid && matchSsid.length > 0)
		{ 
			for (int i=0; i<matchSsid.length; i++ )
			{
				if (TextUtils.isEmpty(matchSsid[i]))
				{
					SdkService.LOG.e("SearchNetworksInVicinityRequest - one of the ssid match is null or empty - send INVALID_SEARCH_FILTER ");
					clnt.callback().onRequestError(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, WeANDSFResults.INVALID_SEARCH_FILTER);
					return;
				}
			}
		}
		
		try 
		{
			// The cast needs findWifi to return an ArrayList; any other List type would throw
			// ClassCastException, which the generic catch below reports as GENERAL_ERROR.
			ArrayList<WeANDSFSearchResponse> list = (ArrayList<WeANDSFSearchResponse>) ((ServiceCmds) SingleServiceContext.getInstance().cmds()).findWifi(m_searchRequest);
			clnt.callback().onWeANDSFSearchResponse(list);
		}
		catch (WfFindWifiException e)
		{
			// Only FWR_NO_FILES and FWR_ILLEGAL_SERACH get specific result codes; every other
			// reason is reported as GENERAL_ERROR.
			switch (e.GetReason())
			{
			case FWR_NO_FILES:
				clnt.callback().onRequestError(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, WeANDSFResults.SEARCH_FILES_NOT_FOUND);
				break;
				
			case FWR_ILLEGAL_SERACH:
				clnt.callback().onRequestError(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, WeANDSFResults.INVALID_SEARCH_FILTER);
				break;

			default:
				clnt.callback().onRequestError(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, WeANDSFResults.GENERAL_ERROR);
				break;
			}
		}
		catch (Exception e) 
		{
			// This also catches a RemoteException thrown by onWeANDSFSearchResponse inside the
			// try, so after a failed delivery the client is sent onRequestError with
			// GENERAL_ERROR.
			clnt.callback().onRequestError(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, WeANDSFResults.GENERAL_ERROR);
		}
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		return false;
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() 
	{
		return WeFiCallbackBitFlags.onWeANDSFSearchResponse;
	}
}
