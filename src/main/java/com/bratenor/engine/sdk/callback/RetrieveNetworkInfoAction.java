/*
 * Looks up one requested Wi-Fi network through the service commands and returns the answer to an
 * SDK client via onWeANDSFSearchResponse. The request is captured at construction and reused for
 * every activate call.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsSmartCollection;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.ArrayList;

public class RetrieveNetworkInfoAction extends BroadcastRunnable
{
	private WeANDSFWifiInfoRequest m_wifiNetworkInfo;
	
	public RetrieveNetworkInfoAction(SdkClientsSmartCollection clntsColl, WeANDSFWifiInfoRequest wifiNetworkInfo)
	{
		super(clntsColl);
		m_wifiNetworkInfo = wifiNetworkInfo;
	}

	@Override
	public void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException 
	{
		SdkService.LOG.i("RetrieveNetworkInfoAction from SDK for: " + m_wifiNetworkInfo);
		// The reply is always a list: a null lookup gives an empty list rather than an error
		// callback, and a found network gives a list of size one.
		ArrayList<WeANDSFSearchResponse> list = new ArrayList<WeANDSFSearchResponse>(1);
		WeANDSFSearchResponse res = ((ServiceCmds) SingleServiceContext.getInstance().cmds()).retrieveNetworkInfo(m_wifiNetworkInfo);
		if (null != res)
			list.add(res);
		clnt.callback().onWeANDSFSearchResponse(list);
		
	}

	@Override
	public boolean nullCallbackAllowed() 
	{
		// false, since activate reaches the client callback on every normal return.
		return false; // you can only do that if you produce some output...
	}

	@Override
	protected WeFiCallbackBitFlags matchingCallback() 
	{
		return WeFiCallbackBitFlags.onWeANDSFSearchResponse;
	}
}
