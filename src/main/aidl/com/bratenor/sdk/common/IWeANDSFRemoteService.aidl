package com.bratenor.sdk.common;

import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUgmDomain;

/**
 * Requests of an SDK client to the engine's SDK service. Each answers at once whether the request
 * was taken; its result comes through the client's callback.
 */
interface IWeANDSFRemoteService {
    WeANDSFResults wefiInit(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, String key, in WeFiSdkClientVersion clntVer, in WeANDSFCallingAppInfo callingAppInfo, boolean forceAcceptEula);
    WeANDSFResults unregisterCallback(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults turnWiFiOn(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults turnWiFiOff(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults connect(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiAPInfo ap);
    WeANDSFResults connectWithPassword(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiAPInfo ap, String pwd);
    WeANDSFResults getInternetOverWiFi(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, boolean forceWiFiOn);
    WeANDSFResults releaseInternetOverWiFi(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, boolean requestWifiOff);
    WeANDSFResults getWeFiBasicState(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults getWeFiExtendedState(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults forceServerTalk(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults scanRefresh(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults turnAutoModeOff(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults turnAutoModeOn(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults weFiSdkServiceVersion(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults removeProfiles(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in RemoveProfilesType removeType);
    WeANDSFResults forgetAp(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiAPInfo ap);
    WeANDSFResults openFile(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, String filePath);
    WeANDSFResults sendAllErrors(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults measurementRequest(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults quitWeFi(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults killWeFiProcess(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults internalCmd(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiInternalCmds cmd);
    WeANDSFResults ugmWebVenueUpdate(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiExtendedState state, in WeFiUgmDomain ugmDomain, int ugmType, in Venue venue);
    WeANDSFResults sendStatisticsEvent(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiStatEventsITF statEvent);
    WeANDSFResults resetWefiCache(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, boolean isQuitNeeded);
    WeANDSFResults filterWeFiScanList(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in List<WeFiAPInfo> apList);
    WeANDSFResults saveRealmCredentials(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, String realm, String username, String password);
    WeANDSFResults setClientProperty(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in SettingsProperties property, in WeFiSettingsData data);
    WeANDSFResults sendLogFile(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId);
    WeANDSFResults setOperationMode(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in ProvisionClientMode operationMode);
    WeANDSFResults retrieveNetworkInfo(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeANDSFWifiInfoRequest wifiNetworkInfo);
    WeANDSFResults searchNetworksInVicinity(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeANDSFSearchFilter searchRequest);
    WeANDSFResults prioritizeNetworks(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in List<WeANDSFNetworkInfo> networks);
    WeANDSFResults updateDataCount(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, String apiKey, String counterName, long countToAdd);
    WeANDSFResults setMockCellLocation(IWeANDSFCallback callback, in WeFiSdkClientIdentity clntId, in WeFiLocation mockLoc);
}
