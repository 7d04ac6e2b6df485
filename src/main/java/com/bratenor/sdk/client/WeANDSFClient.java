package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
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
 * Client interface to the ANDSF APIs provided by the SDK.<br>
 * Requests are sent to the service asynchronously and their results are
 * delivered through the given {@link IWeANDSFClientObserver}.
 */
public final class WeANDSFClient extends WeFiBaseClient {
                         
  /**
   * Callback bitmask passed to InitCallable on every init of any instance of this class. It is
   * static and not final, so reassigning it changes what all later inits request.
   */
  protected static Long ClientLevelCallbackFlags = initFlags(); 
  protected IWeANDSFClientObserver m_clientObsrvr;
  
  /**
   * ORs together the callbacks this client asks for. A callback that should reach the observer
   * needs its flag here too.
   */
  protected static Long initFlags() {
      return WeFiCallbackBitFlags.onInitReplyBasic.getValue() |
                     WeFiCallbackBitFlags.onServiceDisconnected.getValue() |
                     WeFiCallbackBitFlags.onPrioritizeNetworksResponse.getValue() |
                     WeFiCallbackBitFlags.onWeANDSFSearchResponse.getValue() |
                     WeFiCallbackBitFlags.onCommCacheStateChanged.getValue() |
                     WeFiCallbackBitFlags.onOperationModeResponse.getValue();
  }
 
  /**
   * Each request kind keeps one callable per client. It is created on first use and then reset
   * with the new arguments, so repeated calls do not allocate.
   */
  private InitCallable m_initClbl = null;
  private UnregisterCallable m_unregClbl = null;
  private internalCmdsCallable m_internalCmds = null;
  private ForceServerTalkRequestCallable m_forceServerTalkReqClbl = null;
  private SetOperationModeCallable m_setOperationModeClbl = null;
  private RetrieveNetworkInfoCallable m_retrieveNetworkInfoClbl = null;
  private SearchNetworksInVicinityCallable m_searchNetsInVicinityClbl = null;
  private PrioritizeNetworksCallable m_prioritizeNetworksClbl = null;
  private UpdateDataCountCallable m_updateDataCountClbl = null;
  /**
   * Set by triggerCacheUpdate and cleared by the first cache-update completion after it.
   * Completions that arrive while it is false are dropped. Several triggers before one completion
   * produce a single report.
   */
  private boolean m_cacheUpdateRequested;

  /**
   * Initialize this object as a client of the service.
   * <p>
   * This operation is asynchronous; the result is delivered via the onInitReply callback.
   * @param appContext The context of the application
   * @param key The customer key
   * @param clientObsrvr The object that will receive notifications from the service
   * @param appInfo Information about the calling application
   * @throws NullPointerException key or clientObsrvr is null
   * @throws WeFiInitInProgressException
   * @throws WeFiAlreadyInitializedException
   * @throws WeFiServiceNotInstalledException
   */
  public void init(Context appContext, String key, IWeANDSFClientObserver clientObsrvr, WeANDSFCallingAppInfo appInfo) throws NullPointerException,
                                  WeFiInitInProgressException,  WeFiAlreadyInitializedException, WeFiServiceNotInstalledException {
    LOG.ds("WeANDSFClient.init called ");
    // Both null checks run before any field changes, so a NullPointerException leaves the previous
    // observer and callable in place.
    if (null == key)
      throw new NullPointerException("given null key");
    
    if (null == clientObsrvr)
      throw new NullPointerException("given null observer");
    
    LOG.i("Doing init with flags=" + ClientLevelCallbackFlags.intValue());
    // Stored before super.init because the init reply handler dereferences m_clientObsrvr.
    m_clientObsrvr = clientObsrvr;
    // Reusing the callable means a repeated init sends the same object with this client and the
    // current flags.
    if (null == m_initClbl)
      m_initClbl = new InitCallable(this, ClientLevelCallbackFlags);
    else
      m_initClbl.reset(this, ClientLevelCallbackFlags);
    
    super.init(appContext, key, m_initClbl, m_clientObsrvr);
  }

  /**
   * Unregister from the service.
   */
  public void Unregister() throws WeFiNotInitializedException, WeFiInvalidClientException {
    // Same create-once, reset-afterwards pattern as the other requests. The reply arrives through
    // notifyOnUnregister.
    if (null == m_unregClbl)
      m_unregClbl = new UnregisterCallable(this);
    else
      m_unregClbl.reset(this);
    
    executeRemoteRequest(m_unregClbl);
  }
  
  /**
   * Request status is not tracked here, so status updates are dropped.
   */
  @Override
  /*package*/ void updateRequestStatus(WeFiRequests reqType, WeANDSFResults status) {
    // Request status is not tracked by this client
  }
  
  /**
   * Get ANDSF operation mode
   */
  public void getOperationMode() throws WeFiNotInitializedException, WeFiInvalidClientException {
    
    // Operation-mode queries go through the generic internal-command callable with
    // GET_OPERATION_MODE. The reply arrives via notifyOnGetOperationModeResponse.
    if (null == m_internalCmds)
      m_internalCmds = new internalCmdsCallable(this, WeFiInternalCmds.GET_OPERATION_MODE);
    else
      m_internalCmds.reset(this, WeFiInternalCmds.GET_OPERATION_MODE);
    
    executeRemoteRequest(m_internalCmds);
  }
  
  /**
   * Set ANDSF operation mode
   */
  public void setOperationMode(ProvisionClientMode clientMode) throws WeFiNotInitializedException,
                 WeFiInvalidClientException {
    
    // clientMode is handed on as given, without a null check here.
    if (null == m_setOperationModeClbl)
      m_setOperationModeClbl = new SetOperationModeCallable(this, clientMode);
    else
      m_setOperationModeClbl.reset(this, clientMode);
    
    executeRemoteRequest(m_setOperationModeClbl);
  }
    
  /**
   * Force talk with ANDSF server. Result will be delivered via onCacheUpdateComplete callback.
   */
  public void triggerCacheUpdate() throws WeFiNotInitializedException, WeFiInvalidClientException {
    // Raised before the request goes out, so a completion that arrives right away is still
    // forwarded.
    m_cacheUpdateRequested = true;
    if (null == m_forceServerTalkReqClbl)
      m_forceServerTalkReqClbl = new ForceServerTalkRequestCallable(this);
    else
      m_forceServerTalkReqClbl.reset(this);
    
    executeRemoteRequest(m_forceServerTalkReqClbl);
  }
  
  /**
   * Get a ranked list of networks based on ANDSF cached information (ANDSF file) <br>
   * Results will be delivered via onPrioritizeNetworksResponse callback
   */
  public void prioritizeNetworks(List<WeANDSFNetworkInfo> networksInfo) throws WeFiNotInitializedException, WeFiInvalidClientException {
    // The list is passed as given. The ranked result comes back through
    // notifyOnPrioritizeNetworksResponse.
    if (null == m_prioritizeNetworksClbl)
      m_prioritizeNetworksClbl = new PrioritizeNetworksCallable(this, networksInfo);
    else
      m_prioritizeNetworksClbl.reset(this, networksInfo);
    
    executeRemoteRequest(m_prioritizeNetworksClbl);
  }
  
  /**
   * Get a list of information relevant to WiFi networks in vicinity<br> 
   * Results will be delivered via onWeANDSFSearchResponse callback
   */
  public void searchNetworksInVicinity(WeANDSFSearchFilter searchRequest)  throws WeFiNotInitializedException, WeFiInvalidClientException {
    if (null == m_searchNetsInVicinityClbl)
      m_searchNetsInVicinityClbl = new SearchNetworksInVicinityCallable(this, searchRequest);
    else
      m_searchNetsInVicinityClbl.reset(this, searchRequest);
    
    executeRemoteRequest(m_searchNetsInVicinityClbl);
  }
  
  /**
   * Retrieve Network info related to calling APP<br> 
   */
  public void retrieveNetworkInformation(WeANDSFWifiInfoRequest wifiNetworkInfo)  throws WeFiNotInitializedException, WeFiInvalidClientException {
    if (null == m_retrieveNetworkInfoClbl)
      m_retrieveNetworkInfoClbl = new RetrieveNetworkInfoCallable(this, wifiNetworkInfo);
    else
      m_retrieveNetworkInfoClbl.reset(this, wifiNetworkInfo);
    
    executeRemoteRequest(m_retrieveNetworkInfoClbl);
  }
  
  /**
   * Add a count to a custom counter<br> 
   * Result will be delivered via onUpdateCustomCounterResponse callback.
   */
  public void updateCustomCounter(String organizationKey, String customCounterName, long countToAdd)  throws WeFiNotInitializedException, WeFiInvalidClientException {
    // The key, name and count go through unchanged. The service's reply is reported as a custom
    // counter response.
    if (null == m_updateDataCountClbl)
      m_updateDataCountClbl = new UpdateDataCountCallable(this, organizationKey, customCounterName, countToAdd);
    else
      m_updateDataCountClbl.reset(this, organizationKey, customCounterName, countToAdd);
    
    executeRemoteRequest(m_updateDataCountClbl);
  }
  
  /* notifyOnXXX callbacks */
  
  @Override
  protected void notifyOnApAffinityChanged(String ssid, String bssid,
                WeFiApAffinity aff) {
    // NA for this client
  }

  @Override
  protected void notifyOnApListRefreshed(WeFiExtendedState extState) {
    // NA for this client
  }

  @Override
  protected void notifyOnApListRefreshedNoChange() {
    // NA for this client
  }

  @Override
  protected void notifyOnConnectRequestEnded(
                                             WeFiConnectEndReason connectEndReason, WeFiExtendedState extState) {
    // NA for this client
  }

  @Override
  protected void notifyOnInitReplyBasic(WeANDSFResults res, WeFiBasicState basicState) {
    // The basic init reply carries no failure description, so the observer receives null for it.
    this.m_clientObsrvr.onInitReply(res, basicState, null);
  }

  @Override
  protected void notifyOnInitReplyExtended(WeANDSFResults res,
                                           WeFiExtendedState extState, String initFailDesc) {
    // NA for this client
  }

  @Override
  protected void notifyOnInternetSearchEndedBasic(
                                                  WeFiSearchEndReason searchEndReason, WeFiBasicState basicState) {
    // NA for this client
  }

  @Override
  protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason endReason,
                                                     WeFiExtendedState extendedState) {
    // NA for this client
  }

  @Override
  protected void notifyOnPasswordSet(WeFiAPInfo apInf,
                                     WeFiPasswordSetResult pswdSetRes) {
    // NA for this client
  }

  @Override
  protected void notifyOnRequestError(final WeFiRequests reqType, WeANDSFResults error) {
    // Every request failure for this client goes to the observer, including ones for requests
    // whose results never reach it.
    m_clientObsrvr.OnRequestError(reqType, error);
  }

  @Override
  protected void notifyOnRequestStatusChanged(WeFiRequests req, WeANDSFResults res) {
    // NA for this client
  }

  @Override
  protected void notifyOnServerStateChanged(WeFiExtendedState newState) {
    // NA for this client
  }

  @Override
  protected void notifyOnServiceDisconnected() {
    this.m_clientObsrvr.onServiceDisconnected();
  }

  @Override
  protected void notifyOnSettingsChanged(WeFiExtendedState newState, SettingsProperties property,
                WeFiSettingsData settings) {
    // NA for this client
  }

  @Override
  protected void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState basicState) {
    
  }

  @Override
  protected void notifyOnWeFiAutoModeChangedExtended(
                                                     WeFiExtendedState extendedState) {
    // NA for this client
  }

  @Override
  protected void notifyOnWeFiBasicStateReceived(WeFiBasicState basicState) {
    // Not implemented 
  }

  @Override
  protected void notifyOnWeFiExtendedStateReceived(
                                                   WeFiExtendedState extendedState) {
    // NA for this client
  }

  @Override
  protected void notifyOnWeFiSdkServiceVersionReceived(
                                                       WeFiSdkServiceVersion sdkServiceVer) {
    // NA for this client
  }

  @Override
  protected void notifyOnWiFiStateChanged(WeFiBasicState currState) {
    // NA for this client
  }

  @Override
  protected void notifyOnMeasurementRequest(WeFiExtendedState extendedState) {
    // NA for this client
  }

  @Override
  protected void notifyOnUnregister() {
    m_clientObsrvr.onUnregister();
  }

  @Override
  protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
    // NA for this client
  }
  
  @Override
  protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult downloadResult) {
    // Only report completions of updates requested through triggerCacheUpdate
    if (m_cacheUpdateRequested) { 
      // Cleared before the observer runs, so each trigger yields at most one report even if the
      // observer throws.
      m_cacheUpdateRequested = false;
      m_clientObsrvr.onCacheUpdateComplete(downloadResult);
    }
  }
  @Override
  protected void notifyOnCommCacheStateChanged(CommCacheState state) {
    // NA for this client
  }
  
  @Override
  protected void notifyOnCommCacheFileDownloaded(String fileName, String fullPath, String httpResult) {
    // NA for this client
  }
  
  @Override
  protected void notifyOnExtendedStateChanged(WeFiExtendedState currState, WeFiSdkStateChangedEvents eventType) {
    // NA for this client
  }
  
  @Override
  protected void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse operModeResponse) {
    m_clientObsrvr.onGetOperationModeResponse(operModeResponse);
  }
  
  @Override
  protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networks) {
    m_clientObsrvr.onPrioritizeNetworksResponse(networks);
  }
  
  @Override
  protected void notifyOnUpdateDataCountResponse(String counterName, long count) {
	// Internally this is a "data count" response. It reaches the observer as the custom counter
	// response that updateCustomCounter documents.
	m_clientObsrvr.onUpdateCustomCounterResponse(counterName, count);
  }
  
  @Override
  protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> networks) {
    // The list from the service is forwarded as is.
    m_clientObsrvr.onWeANDSFSearchResponse(networks);
  }
  
  @Override
  protected void notifyOnGetWeFiTechStateResponse(String weFiTechState) {
    // NA for WeANDSFClient
  }
  
  @Override
  protected void notifyOnGetFileListResponse(List<String> fileList) {
    // NA for WeANDSFClient
  }
  
  @Override
  protected void notifyOnGetSessionsResponse(String sessions) {
    // NA for WeANDSFClient
  }
  
  @Override
  protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration profileList) {
    // NA for WeANDSFClient
  }
}
