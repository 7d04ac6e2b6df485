package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;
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
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sets up communication with WeFi application<br>
 */
public class WeFiHighLevelClient extends WeFiBaseClient {
  /**
   * Logger for this client. The "Err!" lines below go through it.
   */
  protected static final LogChannel LOG = BaseLogger.getLogger();
  protected IWeFiHighLevelObserver m_highObsrvr;

  /**
   * Cleared when getInternetOverWiFi starts and set when the search result arrives. It and the
   * pending timeout check are the per-search state this client keeps.
   */
  protected volatile boolean m_gotInternetResult;
  private ScheduledFuture<?> m_timeoutCheck = null;
  /**
   * The callbacks this client requests at init. Callbacks outside this set only log an "Err!" line
   * if they are delivered.
   */
  private final static Long HighLevelCallbackFlags = 
    WeFiCallbackBitFlags.onInitReplyBasic.getValue() |
    WeFiCallbackBitFlags.onInternetSearchEndedBasic.getValue() |
    WeFiCallbackBitFlags.onWeFiAutoModeChangedBasic.getValue() |
    WeFiCallbackBitFlags.onWeFiBasicStateReceived.getValue() |
    WeFiCallbackBitFlags.onWeFiSdkServiceVersionReceived.getValue() |
    WeFiCallbackBitFlags.onServiceDisconnected.getValue() |
    WeFiCallbackBitFlags.onWiFiStateChanged.getValue();

  private InitCallable m_initClbl = null;

  /**
   * One thread per client instance, so timeout checks from this client run one at a time, in
   * scheduled order.
   */
  private final ScheduledExecutorService scheduler =
    Executors.newScheduledThreadPool(1);

  /**
   * Initialize this object as a client of the service.
   */
  public void init(Context appContext, String key, IWeFiHighLevelObserver highObsrvr) throws WeFiInitInProgressException,
                  WeFiAlreadyInitializedException, WeFiServiceNotInstalledException, NullPointerException {
    // Both null checks run before any field changes, so a bad argument leaves the earlier observer
    // and callable untouched.
    if (null == key)
      throw new NullPointerException("given null key");

    if (null == highObsrvr)
      throw new NullPointerException("given null observer");

    LOG.i("Doing init with flags=" + HighLevelCallbackFlags.intValue());
    // Stored before super.init because the init reply handler dereferences m_highObsrvr.
    m_highObsrvr = highObsrvr;
    if (null == m_initClbl)
      m_initClbl = new InitCallable(this, HighLevelCallbackFlags);
    else
      m_initClbl.reset(this, HighLevelCallbackFlags);

    super.init(appContext, key, m_initClbl, m_highObsrvr);
  }

  /**
   * Attempt to get internet over WiFi<br>
   * Results will be delivered via onInternetSearchEnded.
   * @param timeOutSec Timeout for the search in seconds. A value of zero or less schedules no local timeout check.
   * @param forceWiFiOn Get internet even if policy is not to use WiFi.
   */
  public void getInternetOverWiFi(int timeOutSec, boolean forceWiFiOn) throws WeFiNotInitializedException, WeFiInvalidClientException {
    // Reset before the timeout is scheduled, so a result from an earlier search does not count for
    // this one. A check scheduled by an earlier call is cancelled first.
    if (null != m_timeoutCheck)
      m_timeoutCheck.cancel(false);
    m_gotInternetResult = false;
    InternetTimeoutCallable timeOutCheck = new InternetTimeoutCallable(this);
    // A timeout of zero or less schedules nothing locally, but the value is still sent to the
    // service with the request.
    if (0 < timeOutSec)
      m_timeoutCheck = scheduler.schedule(timeOutCheck, timeOutSec, TimeUnit.SECONDS);

    // The timeout is scheduled before the request is sent, so it is already queued even if
    // executeRemoteRequest throws.
    GetInternetOverWiFiCallable action = new GetInternetOverWiFiCallable(this, timeOutSec, forceWiFiOn);
    executeRemoteRequest(action);
  }

  /**
   * Indicate interest in getting internet will end 
   * @param leaveWiFiOn  Should we leave WiFi on?
   * @throws WeFiNotInitializedException 
   * @throws WeFiInvalidClientException 
   */
  public void releaseInternetOverWiFi(boolean leaveWiFiOn) throws WeFiNotInitializedException, WeFiInvalidClientException {
    // A new callable per call, so overlapping releases share no state.
    ReleaseInternetOverWiFiCallable action = new ReleaseInternetOverWiFiCallable(this, leaveWiFiOn);
    executeRemoteRequest(action);
  }

  /**
   * Unregister from service.
   * @throws WeFiNotInitializedException 
   * @throws WeFiInvalidClientException 
   */
  public void Unregister() throws WeFiNotInitializedException, WeFiInvalidClientException {
    // A new callable per call. Unregister completion is not forwarded, because notifyOnUnregister
    // does nothing here.
    UnregisterCallable action = new UnregisterCallable(this);
    executeRemoteRequest(action);
  }

  /**
   * Query basic WiFi status. The result is delivered via onWeFiBasicStateReceived.
   * @throws WeFiNotInitializedException 
   * @throws WeFiInvalidClientException 
   */
  public void getWeFiBasicState() throws WeFiNotInitializedException, WeFiInvalidClientException {
    // The state arrives later through notifyOnWeFiBasicStateReceived, not as a return value.
    BasicStateCallable action = new BasicStateCallable(this);
    executeRemoteRequest(action);
  }

  /**
   * Query SDK service version. The result is delivered via onWeFiSdkServiceVersionReceived.
   */
  public void getWeFiSdkServiceVersion() throws WeFiNotInitializedException, WeFiInvalidClientException {
    WeFiSdkServiceVersionCallable action = new WeFiSdkServiceVersionCallable(this);
    executeRemoteRequest(action);
  }

  /**
   * Query SDK client version. This reports the client jar version.
   */
  public WeFiSdkClientVersion getInternalJarSdkVersion() {
    // Answered locally from the client constant, with no service call, so it works before init.
    return CLIENT_VER;
  }

  @Override
  protected void notifyOnUnregister() {
    // Nothing to do
  }

  @Override
  /*package*/ void updateRequestStatus(WeFiRequests reqType, WeANDSFResults status) {
    // Nothing to do
  }

  /* notifyOnXXX callbacks */

  @Override
  protected void notifyOnApAffinityChanged(String ssid, String bssid,
                                           WeFiApAffinity aff) {
    // NA for this client
  }

  @Override
  protected void notifyOnApListRefreshed(WeFiExtendedState extState) {
    // This callback is not in HighLevelCallbackFlags, so a delivery is logged rather than
    // forwarded.
    LOG.i("Err! notifyOnApListRefreshed was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnApListRefreshedNoChange() {
    LOG.i("Err! notifyOnApListRefreshedNoChange was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnConnectRequestEnded(
                                             WeFiConnectEndReason connectEndReason, WeFiExtendedState extState) {
    LOG.i("Err! notifyOnConnectRequestEnded was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnInitReplyBasic(WeANDSFResults res, WeFiBasicState basicState) {
    // The basic init reply carries no failure description, so the observer receives null for it.
    m_highObsrvr.onInitReply(res, basicState, null);
  }

  @Override
  protected void notifyOnInitReplyExtended(WeANDSFResults res,
                                           WeFiExtendedState extState, String initFailDesc) {
    LOG.i("Err! notifyOnInitReplyExtended was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnInternetSearchEndedBasic(
                                                  WeFiSearchEndReason searchEndReason, WeFiBasicState basicState) {
    // Set before the observer runs, so the search counts as answered even if the observer throws.
    m_gotInternetResult = true;
    m_highObsrvr.onInternetSearchEnded(searchEndReason, basicState);
  }

  @Override
  protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason endReason,
                                                     WeFiExtendedState extendedState) {
    LOG.i("Err! notifyOnInternetSearchEndedExtended was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnPasswordSet(WeFiAPInfo apInf,
                                     WeFiPasswordSetResult pswdSetRes) {
    LOG.i("Err! notifyOnPasswordSet was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnRequestError(WeFiRequests reqType, WeANDSFResults error) {
    m_highObsrvr.onRequestError(reqType, error);
  }

  @Override
  protected void notifyOnRequestStatusChanged(WeFiRequests req, WeANDSFResults res) {
    // Logged for diagnosis only, because request status is not part of this client's callbacks.
    LOG.i("RequestStatusChanged: " + req.name() + " " + res.name());
    LOG.i("Err! notifyOnRequestStatusChanged was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnServerStateChanged(WeFiExtendedState newState) {
    // NA for this client
  }

  @Override
  protected void notifyOnServiceDisconnected() {
    m_highObsrvr.onServiceDisconnected();
  }

  @Override
  protected void notifyOnSettingsChanged(WeFiExtendedState newState, SettingsProperties property,
                                         WeFiSettingsData settings) {
    // NA for this client
  }

  @Override
  protected void notifyOnWeFiAutoModeChangedBasic(WeFiBasicState basicState) {
    // Forwarded because onWeFiAutoModeChangedBasic is in HighLevelCallbackFlags.
    m_highObsrvr.onWeFiAutoModeChanged(basicState);
  }

  @Override
  protected void notifyOnWeFiAutoModeChangedExtended(
                                                     WeFiExtendedState extendedState) {
    LOG.i("Err! notifyOnWeFiAutoModeChangedExtended was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnWeFiBasicStateReceived(WeFiBasicState basicState) {
    m_highObsrvr.onWeFiBasicStateReceived(basicState);
  }

  @Override
  protected void notifyOnWeFiExtendedStateReceived(
                                                   WeFiExtendedState extendedState) {
    LOG.i("Err! notifyOnWeFiExtendedStateReceived was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnWeFiSdkServiceVersionReceived(
                                                       WeFiSdkServiceVersion sdkServiceVer) {
    m_highObsrvr.onWeFiSdkServiceVersionReceived(sdkServiceVer);
  }

  @Override
  protected void notifyOnWiFiStateChanged(WeFiBasicState currState) {
    // Wi-Fi state changes come in unprompted, since onWiFiStateChanged is in the requested flags.
    m_highObsrvr.onWiFiStateChanged(currState);
  }

  @Override
  protected void notifyOnMeasurementRequest(WeFiExtendedState extendedState) {
    LOG.i("Err! notifyOnMeasurementRequest was called in WeFiHighLevelClient");
  }

  @Override
  protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
    // NA for this client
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
    // NA for this client
  }
  
  @Override
  protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networks) {
	// NA for this client
  }
  
  @Override
  protected void notifyOnUpdateDataCountResponse(String counterName, long count) {
	// NA for this client
  }
  
  @Override
  protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> networks) {
	// NA for this client
  }
  
  @Override
  protected void notifyOnGetWeFiTechStateResponse(String weFiTechState) {
    // NA for this client
  }
  
  @Override
  protected void notifyOnGetFileListResponse(List<String> fileList) {
    // NA for this client
  }
  
  @Override
  protected void notifyOnGetSessionsResponse(String sessions) {
    // NA for this client
  }
  
  @Override
  protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration profileList) {
    // NA for this client
  }
  
  @Override
  protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult downloadResult) {
	// NA for this client
  }
}
