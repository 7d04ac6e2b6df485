package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFEncryptionType;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;

import java.util.List;

/**
 * Adds requests the SDK passes on to the app, such as forgetting an AP or creating and removing
 * profiles, which the app then carries out.
 */
public interface IWeFiTestLevelObserver extends IWeFiLowLevelObserver {
	/** indicates the sdk has asked to do forget the ap, and that the sdk should pass this command along to the app. */
	void onForgetApRequest(WeFiAPInfo apToForget);
	
	/** indicates the sdk has asked to create a profile for the ap, and that the sdk should pass this command along to the app. */
	void onCreateProfileRequest(String ssid,String password,WeANDSFEncryptionType encryption,String identity,WeFiAPInfo.EapConfig eapConfig);
	
	/** indicates to the app that the sdk has asked to delete all the profiles the application has opened.*/
	void onRemoveAllProfilesRequest(boolean ssidremoved);
	
	/** inform about the 'Search' results */
	void onSearchResponse(List<WeANDSFSearchResponse> networks);
}
