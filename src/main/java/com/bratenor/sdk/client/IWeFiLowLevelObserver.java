package com.bratenor.sdk.client;

import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;

/**
 * Observer for the low level client; most replies carry the extended state. Failed requests can
 * produce callbacks with null arguments. Several methods start with a capital O; Java treats case
 * as significant, so implementations must match it exactly.
 */
public interface IWeFiLowLevelObserver extends IWeFiBaseLevelObserver{
	
	 /*
	 * A callback when a connection request has ended.
	 */
	void onConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState extndState);
	
	
	/** The SDK performed the 'Get Internet' and is reporting the results. */
	void onInternetSearchEnded(WeFiSearchEndReason reason, WeFiExtendedState extndState);
	
	/**
	 * Receives null when the service does not accept the extended state request.
	 */
	void onWeFiExtendedStateReceived(WeFiExtendedState theExtndState);
	
	void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version);
	
	/**
	 * A refresh reports either the new extended state here or, through onApListRefreshedNoChange,
	 * that nothing changed.
	 */
	void onApListRefreshed(WeFiExtendedState theExtndState);
	
	void onApListRefreshedNoChange();
	
	/**When ever user's Settings properties are change.
	 * @param theExtndState - Extended State.
	 * @param properties 	- The Settings properties which were changed within this function call.
	 * @param settings 		- Settings properties the holds the data of the changed properties.
	 * */
	void OnSettingsChanged(WeFiExtendedState theExtndState, SettingsProperties properties, WeFiSettingsData settings);
	
	void OnExtendedStateChanged(WeFiExtendedState theExtndState, WeFiSdkStateChangedEvents events);
	
	void OnRealmListUpdate(List<WeFiOpnRealmInfo> realms);
	
	/**
	 * The callback is called when the SDK need to start a measurement request <br/>
	 * 
	 * @param theExtndState the Extended State object
	 */
	void onMeasurementRequest(WeFiExtendedState theExtndState);
	
	
	void onPasswordSet(WeFiAPInfo theApp, WeFiPasswordSetResult theResult);
	
	
	/**
	 * Lower-case name; IWeANDSFClientObserver declares OnRequestError, which is a separate method.
	 */
	void onRequestError(WeFiRequests reqID, WeANDSFResults errCodde);


	/** Communication cache state changes callback, send to all instance clients */
	void OnCommCacheStateChanged(CommCacheState theState);


	/*This function is called when a call to getFileList is made and this function returns list of all files in the 
	 * wefi phone client cache dir */
	void onGetFileList(List<String> filesList);


	/** A communication request from the Server was Downloaded and the local path is notified to the Client.*/
	void OnCommCacheFileDownloaded(String fileName, String requestId,String filePath);


	void onUnregister();

	/** When parameters of an AP affinity change, this call back is called.*/
	void OnApAffinityChanged(String SSID, String BSSID, WeFiApAffinity theAffinity);
	/**
	 * Indicate to the client that the state of the WeFi server has changed.
	 * @param newServerState the Extended State object
	 */
	void OnServerStateChanged(WeFiExtendedState newServerState);
	
	
	/**
	 * The argument is a single WeFiWifiConfiguration, not a list.
	 */
	public void onGetprofileList(WeFiWifiConfiguration profileList);


	public void onGetSessions(String sessions);


	public void onGetWeFiTechState(String techData);
	
}
