package com.bratenor.sdk.common;

import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

/**
 * Calls from the engine's SDK service to a bound client.
 */
oneway interface IWeANDSFCallback {
    void onRequestStatusChanged(in WeFiRequests req, in WeANDSFResults status);
    void onRequestError(in WeFiRequests req, in WeANDSFResults error);
    void onInitReplyBasic(in WeFiSdkClientIdentity clntId, in WeANDSFResults result, in WeFiBasicState state);
    void onInitReplyExtended(in WeFiSdkClientIdentity clntId, in WeANDSFResults result, in WeFiExtendedState state, in WeFiSettingsData settings, String initFailDesc);
    void onWeFiSdkServiceVersionReceived(in WeFiSdkServiceVersion version);
    void onWeFiBasicStateReceived(in WeFiBasicState state);
    void onWeFiExtendedStateReceived(in WeFiExtendedState state);
    void onWeFiAutoModeChangedBasic(in WeFiBasicState state);
    void onWeFiAutoModeChangedExtended(in WeFiExtendedState state);
    void onInternetSearchEndedBasic(in WeFiSearchEndReason reason, in WeFiBasicState state);
    void onInternetSearchEndedExtended(in WeFiSearchEndReason reason, in WeFiExtendedState state);
    void onWiFiStateChanged(in WeFiExtendedState state);
    void onApListRefreshed(in WeFiExtendedState state);
    void onApListRefreshedNoChange();
    void onConnectRequestEnded(in WeFiConnectEndReason reason, in WeFiExtendedState state);
    void onPasswordSet(in WeFiAPInfo ap, in WeFiPasswordSetResult result);
    void onMeasurementRequest(in WeFiExtendedState state);
    void onServiceDisconnected();
    void onUnregister();
    void onSettingsChanged(in WeFiExtendedState state, in SettingsProperties property, in WeFiSettingsData settings);
    void onApAffinityChanged(String ssid, String bssid, in WeFiApAffinity affinity);
    void onServerStateChanged(in WeFiExtendedState state);
    void onExtendedStateChanged(in WeFiExtendedState state, in WeFiSdkStateChangedEvents event);
    void onCommCacheStateChanged(in CommCacheState state, in WeANDSFCacheDownloadResult result);
    void onCommCacheFileDownloaded(String fileName, String fullPath, String httpResult);
    void onRealmListUpdate(in List<WeFiOpnRealmInfo> realms);
    void onGetOperationModeResponse(in WeANDSFOperationModeResponse response);
    void onPrioritizeNetworksResponse(in List<WeANDSFNetworkInfo> networks);
    void onWeANDSFSearchResponse(in List<WeANDSFSearchResponse> networks);
    void onUpdateDataCountResponse(String counterName, long count);
    void onGetWeFiTechState(String techState);
    void onGetSessions(String sessions);
    void onGetFileList(in List<String> files);
    void onGetProfileList(in WeFiWifiConfiguration profiles);
}
