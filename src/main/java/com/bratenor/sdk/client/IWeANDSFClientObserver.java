package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiRequests;

import java.util.List;

/**
 * Observer for WeANDSF requests; replies arrive through these methods rather than as return
 * values.
 */
public interface IWeANDSFClientObserver extends IWeFiBaseObserver{
	/***
	 *	Called during or after the Request is complete to notify the client of
	 * 	the current cache status
	 * 	@param	result				the details of the cache download operation state
	 */
	void onCacheUpdateComplete (WeANDSFCacheDownloadResult result);
	
	
    /***
	 *	Called with the response to an operation mode request
	 *	@param	operationModeResponse		the operation mode response
	 */
	void onGetOperationModeResponse(WeANDSFOperationModeResponse operationModeResponse);
	
	/***
	 *	Updates the list of the prioritized access networks in response to PrioritizeNetworksRequest 
	 *	@param	prioritizedNetworks		A list containing the networks IDs and a prioritization attributes of the prioritized connections.
	 *	The list will comprise the networks in the order determined by the sorting function. the first element in the list has the highest priority. 
	 *	WeANDSF modifies priority levels only to the favorite networks, while keeping the priority level of all other networks unchanged.
	 */
	void onPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> prioritizedNetworks);
	
	
	/***
	 * Updates the value of the requested custom counter from UpdateCustomCounter request
	 * @param counterName
	 * @param counterValue
	 */
	void onUpdateCustomCounterResponse(String counterName,long counterValue);
	
	/** inform about the 'Search' results */
	void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> foundPublicAPs);
	
	/**
	 * Capital O: Java treats this as a different method from onRequestError in the other
	 * observers, so a class implementing both must provide each.
	 */
	void OnRequestError(WeFiRequests flowID, WeANDSFResults errorCode);

	/**
	 * This and onUnregister have the same signatures as in the other observer interfaces, so one
	 * method satisfies both.
	 */
	void onServiceDisconnected();

	void onUnregister();

	
}
