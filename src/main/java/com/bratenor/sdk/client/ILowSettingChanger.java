package com.bratenor.sdk.client;

/**
 * Setting changes at the low level. Each call can throw when the SDK is not initialized or the
 * client is invalid.
 */
public interface ILowSettingChanger {

	/** 
	 * @param isEnabled
	 * true means to enable the open network connection, false means to disable this feature 
	 * @throws WeFiNotInitializedException
	 * @throws WeFiInvalidClientException
	 */
	void setApproveOpenNetwork(boolean isEnabled) throws WeFiNotInitializedException, WeFiInvalidClientException ;
	
	/** true means client is in wifi mode, false means client is in GPRS mode.
	 * @param isWifiMode
	 * @throws WeFiNotInitializedException 
	 * @throws WeFiInvalidClientException 
	 */
	void changeClientMode(boolean isWifiMode) throws WeFiNotInitializedException, WeFiInvalidClientException;
}
