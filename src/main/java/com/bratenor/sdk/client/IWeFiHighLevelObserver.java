package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;

/**
 * Observer for the high level client; results carry the basic state rather than the extended one.
 * onInternetSearchEnded can receive a TIMEOUT reason with a null state when no result arrives in
 * time.
 */
public interface IWeFiHighLevelObserver extends IWeFiBaseLevelObserver {
	
	
	/**
	 *	Update the 'Basic' State to a new state. Use this 'reply' upon a call to getWeFiBasicState.
	 */
	void onWeFiBasicStateReceived(WeFiBasicState theState);
	
	/**
	 *	SDK notify about WeFi SDK Service version.
	 *
	 *	@param version	- The new WeFi SDK Service version which the client is compatible with.
	 */
	void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version);
	

	/**
	 *	Reports an outcome of 'get Internet' request. 
	 * @param reason 
	 * @param state 
	 * */
	void onInternetSearchEnded(WeFiSearchEndReason reason, WeFiBasicState state);
	
	
	
	/**
	 * Called from the sdk when the user has called a function on the service and then unregister from the service,
	 * 		then. 
	 * 	  when the user reregister, this method will be called if an error has occurred during the registration or
	 * 		during the onUnregister of the service.
	 * @param whichRequest The request that caused the error.
	 * @param errorCode  The reason for the error
	 */
	void onRequestError(WeFiRequests whichRequest, WeANDSFResults errorCode);


}
