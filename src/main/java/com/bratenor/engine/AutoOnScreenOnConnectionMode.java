/*
 * Drives automatic Wi-Fi connection while the screen is on. OS Wi-Fi events, periodic polling and
 * scan results decide whether to scan, connect to the next candidate from the connection picker,
 * stay on cellular, or end a round by disabling all networks. Latency results feed a bad-latency
 * counter kept in engine state, and enough consecutive bad results can mark the active AP
 * abandoned and disconnect it. The SSID of the latest attempt is remembered so that it can be
 * disabled after a disconnect. Turning the screen off hands control to the screen-off mode.
 */
package com.bratenor.engine;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.util.General;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.CellCommands;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.srvr.TServerTalkerResult;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;

import java.util.ArrayList;

public class AutoOnScreenOnConnectionMode extends BaseConnectionMode {
  /**
   * Minimum gap between scans when Wi-Fi is connected but internet is neither verified, unknown
   * nor being checked; compared in scanIfNeeded against both the last scan arrival and the last
   * scan this mode started.
   */
  private static final long SCAN_INTERVAL_WIFI_CONNECTED = 30000;
  private static final long SCAN_INTERVAL_WIFI_NOT_CONNECTED = 12000;
  private static final long SCAN_INTERVAL_WIFI_NOT_CONNECTED_DECIDED_CELL = 30000;

  /**
   * Time of the last scan started by scanIfNeeded; it starts at zero, so the first poll is limited
   * only by the last scan arrival time.
   */
  private long m_lastScanInitiated;

  /**
   * Minimum gap between calls to disableAllNetworksExceptCurrent while connected with verified
   * internet and the screen on.
   */
  private static final long DISABLE_ALL_NETWORKS_WHEN_CONNECTED_INTERVAL = 27000;

  /**
   * Count of bad latency results at which shouldAbondonCurrWiFiConnection treats the link as
   * degraded; the counter lives in engine state and is reset by a good result.
   */
  private static final int MAX_ALLOWED_BAD_LATENCY = 3;
  private long m_lastDisableAllProfiles;

  /**
   * Cleared by connectNextSpot for its whole body and restored in its finally block; scanIfNeeded
   * starts no scan while this is false.
   */
  private boolean m_scanningAllowed = true;
  /**
   * When true, the next connectNextSpot restarts the AP manager iteration and then clears it; also
   * stops doModeSwitch from disabling all networks on a disconnected state.
   */
  private boolean m_restartIterationOnNextConnect;

  /**
   * SSID of the active AP, recorded on associating, obtaining IP and connected; uponDisconnected
   * disables it and clears it.
   */
  private Ssid m_lastAttemptSsid;

  public AutoOnScreenOnConnectionMode(EngineContext engnCtx, boolean restartIteration) {
    super(engnCtx);
    m_restartIterationOnNextConnect = restartIteration;
  }

  /**
   * Aligns the new mode with the current Wi-Fi state; nothing beyond clearing the stay-on-cell
   * flag happens when OS state is missing or Wi-Fi is off.
   */
  @Override
  protected void doModeSwitch(EngineContext engnCtx){
    m_engnCtx.engineState().setStayingOnCell(false);
    if (m_engnCtx.osState() == null ||
        !m_engnCtx.osState().wifiIsOn())
      return;

    // Trigger a scan if needed
    WiFiCommands wCmds = OsObjects.factory().wifiCmds();
    // A connected radio needs no scan to find a candidate, so the scan is started only when
    // disconnected.
    if (!wCmds.isConnected())
      wCmds.scan();

    WiFiState wifiState = m_engnCtx.osState().wifiState();
    // Reruns connected handling, which records the last SSID, unless internet is already verified.
    if (wifiState == WiFiState.CONNECTED &&
        engnCtx.engineState().inetRes() != WeFiInternetStatus.WF_INTERNET_VERIFIED)
      onConnected();
    if (wifiState == WiFiState.ASSOCIATING ||
        wifiState == WiFiState.OBTAINING_IPADDR)
      checkUnauthorizedConnection();
    if (wifiState == WiFiState.DISCONNECTED) {
      // Networks are left enabled when iteration will restart on the next connect; in both cases
      // the last attempted SSID is then disabled.
      if (!m_restartIterationOnNextConnect)
        wCmds.disableAllNetworks();
      uponDisconnected();
    }
  }

  /**
   * Not connected: scans at the 12000 gap, or at 30000 once the engine has decided to stay on
   * cell. Connected: scans only when internet looks lost, and periodically prunes other saved
   * networks.
   */
  @Override
  public void doPollingActionsOnEngineCore(long currentTime){
    super.doPollingActionsOnEngineCore(currentTime);

    WiFiCommands wCmds = OsObjects.factory().wifiCmds();
    if (!wCmds.isConnected()){
      long scanInterval = SCAN_INTERVAL_WIFI_NOT_CONNECTED;
      if (m_engnCtx.engineState().stayingOnCell())
        scanInterval = SCAN_INTERVAL_WIFI_NOT_CONNECTED_DECIDED_CELL;
      scanIfNeeded(currentTime, scanInterval);
    } else {

      WeFiInternetStatus inetRes = m_engnCtx.engineState().inetRes();
      // noInet is true for any status other than check in progress, unknown or verified.
      boolean noInet = inetRes == WeFiInternetStatus.WF_CHECK_IN_PROGRESS ||
          inetRes == WeFiInternetStatus.WF_INTERNET_UNKNOWN ||
          inetRes == WeFiInternetStatus.WF_INTERNET_VERIFIED ? false : true;
      if (noInet) {
        LOG.i("Calling scanIfNeeded, noInet = " + noInet);
        scanIfNeeded(currentTime, SCAN_INTERVAL_WIFI_CONNECTED);
      }

      // With m_lastDisableAllProfiles at 0 and currentTime 30000, 30000 > 27000 passes; the
      // timestamp moves only when networks are actually disabled, so the check repeats every poll
      // until screen and internet conditions hold.
      if (currentTime - m_lastDisableAllProfiles > DISABLE_ALL_NETWORKS_WHEN_CONNECTED_INTERVAL) {
        if (m_engnCtx.osState().screenIsOn()) {
          if (m_engnCtx.engineState().inetRes() == WeFiInternetStatus.WF_INTERNET_VERIFIED) {
            wCmds.disableAllNetworksExceptCurrent();
            m_lastDisableAllProfiles = currentTime;
          }
        }
      }
    }
  }

  private void scanIfNeeded(long currentTime, long scanInterval) {
    WiFiCommands wCmds = OsObjects.factory().wifiCmds();

    boolean wifiOn = wCmds.isOn();
    long timePassFromScanArrived = currentTime - m_engnCtx.osState().lastScanArrivedTime();
    long timePassFromScanInitiated = currentTime - m_lastScanInitiated;
    // Both gaps must reach the interval: with interval 12000 and a scan that arrived 5000 ago, no
    // scan starts even if this mode has not started one for a long time, so scans triggered
    // elsewhere also delay this one.
    if (wifiOn && m_scanningAllowed && timePassFromScanArrived >= scanInterval &&
        timePassFromScanInitiated >= scanInterval) {
      m_lastScanInitiated = currentTime;
      wCmds.scan();
    }
  }

  @Override
  protected void onEnabling(){
    super.onEnabling();

    // Re-enabling the mode makes the next connection attempt restart AP iteration from the
    // beginning.
    m_restartIterationOnNextConnect = true;
  }

  @Override
  public WeFiConnectionModeType type(){
    return WeFiConnectionModeType.AUTO_ON_SCRN_ON;
  }

  /**
   * Disables the remembered SSID once and clears it, so a repeat disconnect does nothing.
   */
  private void uponDisconnected() {
    if (m_lastAttemptSsid != null) {
      WiFiCommands wCmds = OsObjects.factory().wifiCmds();
      wCmds.disableNetBySsid(m_lastAttemptSsid.toString());
      m_lastAttemptSsid = null;
    }
  }

  @Override
  protected void onDisconnected() {
    super.onDisconnected();
    uponDisconnected();
  }

  @Override
  protected void onDisabled() {
    super.onDisabled();

    // Forgets the attempted SSID so a later disconnect does not disable it.
    m_lastAttemptSsid = null;
  }

  /**
   * Sets the WiFi sleep policy depending on whether an AP with affinity is known.
   */
  protected void setWiFiSleepPolicy() {
    // check the sleep policy requirements
    boolean wifiOnPreference = SingleWeFiApp.settingChanger().getWfAutomaticWiFiOnEnabled();
    boolean wifiOnCarrierPreference = SingleWeFiApp.settingChanger().getWfCarrierAutomaticWiFiOnEnabled();
    LOG.d("WiFi off: local pref ", wifiOnPreference, " - carrier pref ", wifiOnCarrierPreference);
    if (!wifiOnPreference || !wifiOnCarrierPreference) {
      // don't have permission to mess with the sleep policy
      return;
    }
    // With no AP manager the sleep policy and mAffinitySearchResult stay unchanged.
    ApListManItf apManager = m_engnCtx.apMan();
    if (apManager == null) {
      return;
    }
    // go over the AP list and decide if there's an AP with affinity
    ArrayList<AccessPointItf> apList = apManager.apList();
    AffinitySearchResult foundAPWithAffinity = AffinitySearchResult.NO_AFFINITY_FOUND;
    for (AccessPointItf apItf : apList) {
      TAffinity spAffinity = apItf.GetAffinity();
      // Any affinity other than APA_NONE is enough; the loop stops at the first such AP.
      if (spAffinity != TAffinity.APA_NONE){
        LOG.d("WiFi off: spot ", apItf.GetSsid().toString(), " has affinity ", spAffinity.toString());
        foundAPWithAffinity = AffinitySearchResult.FOUND_AFFINITY_AP;
        break;
      }
    }
    // if we've reached this place, the permission to mess with the sleep policy exists
    // now let's see if we want to and then actually do that
    // we do that only if the existence of an affinity AP doesn't match the latest known situation
    // the last sleep policy was set based on this
    if (!foundAPWithAffinity.equals(mAffinitySearchResult)) {
      boolean foundAffinitySpot = foundAPWithAffinity.equals(AffinitySearchResult.FOUND_AFFINITY_AP);
      LOG.d("WiFi off: setting sleep policy to ", foundAffinitySpot? "NEVER" : "NEVER ON EXTERNAL");
      // Passes true when no affinity AP was found and false when one was, matching the logged
      // policy names.
      General.enableWiFiSleepPolicy(!foundAffinitySpot);
      mAffinitySearchResult = foundAPWithAffinity;
    }
  }

  @Override
  public void onNewScanArrived(ConnPickerItemItf nextConn) {
    // A candidate from the picker is connected at once; with none, the engine stays on cell only
    // when Wi-Fi is disconnected and cell data reads CONNECTED.
    if (nextConn != null)
      connectNextSpot(nextConn);
    else {
      WiFiCommands wCmds = OsObjects.factory().wifiCmds();
      CellCommands cCmds = OsObjects.factory().cellCmds();
      boolean cellDataConnected = cCmds.getCellDataState(WeFiCellDataState.DISCONNECTED) == WeFiCellDataState.CONNECTED;
      boolean wifiConnected = wCmds.isConnected();
      LOG.i("onNewScanArrived: nextConn is null, cellDataConnected=", cellDataConnected, " wifiConnected=", wifiConnected);
      // Staying on cell makes polling use the longer 30000 scan gap.
      if (!wifiConnected && cellDataConnected)
        m_engnCtx.engineState().setStayingOnCell(true);
    }

    // The sleep policy is re-evaluated after every scan, whichever branch ran.
    setWiFiSleepPolicy();
  }

  @Override
  public void onLatencyTestResult(long millis, WeFiDataConnectionType conType) {
    super.onLatencyTestResult(millis, conType);
    // Only Wi-Fi results while Wi-Fi is connected can lead to abandoning the link.
    if (conType == WeFiDataConnectionType.WIFI &&
        m_engnCtx.osState().wifiState() == WiFiState.CONNECTED){
      if (shouldAbondonCurrWiFiConnection()){//disconnect the wifi
        // End reason and abandonment are recorded on the active AP before the network is disabled
        // and disconnected.
        m_engnCtx.engineState().setConnectEndReason(WeFiConnectEndReason.SERVICE_DEGRADATION);
        // the connection is degraded, so adjust the rankings
        m_engnCtx.apMan().markAsAbandoned(m_engnCtx.apMan().activeAp());
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();
        wCmds.disableNetworkAndDisconnect();
      }
    }
  }

  private boolean shouldAbondonCurrWiFiConnection() {
    m_engnCtx.readInterfaceTrafficInfo();

    boolean retVal = false;
    // isCurrentLatencyBad updates the counter before it is read, so the current result counts: a
    // count of 2 plus a bad result becomes 3, which reaches the limit.
    boolean isCurrLatencyBad = isCurrentLatencyBad();
    boolean isBadLatencyCountReached = m_engnCtx.engineState().getBadLatencyCount() >= MAX_ALLOWED_BAD_LATENCY;
    if (isBadLatencyCountReached){//we reached the max bad latency allowed. Consider bad conn
      m_engnCtx.cpBridge().SetDegradedService(m_engnCtx.apMan().activeAp().GetBssid(), true);

      // check whether the rx traffic allows switching away from WiFi
      boolean rxAllowsSwitch = m_engnCtx.engineState().RxThresholdAllowsSwitching(WeFiDataConnectionType.WIFI);
      // Even a degraded link is kept unless receive traffic allows a switch away from Wi-Fi and
      // the bridge reports better options.
      if (rxAllowsSwitch && m_engnCtx.cpBridge().hasBetterConnectionOptions())
          retVal = true;
    } else{
      // Below the limit, a bad result requests an immediate latency check, while a good one clears
      // the degraded flag on the active BSSID.
      if (isCurrLatencyBad)
        // perform an immediate latency check
        m_engnCtx.immediateLatencyCheck(WeFiDataConnectionType.WIFI);
      else
        m_engnCtx.cpBridge().SetDegradedService(m_engnCtx.apMan().activeAp().GetBssid(), false);
    }

    LOG.i("shouldAbondonCurrWiFiConnection: returning " + retVal);
    return retVal;
  }

  private boolean isCurrentLatencyBad() {
    boolean retVal = false;
    // Without a carrier configuration there is no threshold, so the result is false and the
    // counter is left untouched.
    if (m_engnCtx.engineState().carrierConfig() == null){
      LOG.i("isCurrentLatencyBad: no carrier configuration, returning false");
      return retVal;
    }

    long threshold = m_engnCtx.engineState().carrierConfig().LatencyTrsh();
    long millis = m_engnCtx.engineState().latency();
    // A negative latency counts as bad; with a threshold of 500, 700 increments the counter and
    // 300 resets it.
    if (millis < 0 || millis > threshold){
      retVal = true;
      m_engnCtx.engineState().incrementBadLatencyCount();
    }else{
      m_engnCtx.engineState().resetBadLatencyCount();
    }

    StringBuilder sb = new StringBuilder();
    sb.append("isCurrentLatencyBad: returning ").append(retVal)
        .append(", count=").append(m_engnCtx.engineState().getBadLatencyCount())
          .append("\n").append("latency measured is: ").append(millis).append(", threshold is ").append(threshold);
    LOG.i(sb.toString());
    // The debug toast is shown only for bad results.
    if (retVal)
      SingleWeFiApp.debugToast(true, sb.toString());

    return retVal;
  }

  private void connectNextSpot(ConnPickerItemItf nextConnection) {
    LOG.ds("connectNextSpot: got ", nextConnection, " ");
    TConnPickerItemType conType = null;
    AccessPointItf apToConnect = null;
    try {
      // Scanning is blocked while a connection is being set up; the finally block re-enables it
      // even if a step throws.
      scanningNotAllowed();
      m_engnCtx.engineState().setStayingOnCell(false);
      if (m_restartIterationOnNextConnect) {
        m_engnCtx.apMan().RestartIteration("Connect next spot");
        m_restartIterationOnNextConnect = false;
      }

      conType = nextConnection.GetType();
      LOG.i("Got TConnPickerItemType=", conType);
      // Clears the last round end time before handling; handleRoundEnded sets it again when the
      // round has ended.
      m_engnCtx.engineState().setLastRoundEndTime(Long.MIN_VALUE);
      switch (conType) {
        case ITT_NORMAL_AP:
        case ITT_UNLIKELY_AP: {
          apToConnect = nextConnection.GetAccessPoint();
          LOG.i("GetNext returned: ", apToConnect);
          WeFiAPInfo.EapConfig eapConfig = null;
          String password = null;
          // OPN details are cloned; when present, realm info is fetched and an EAP configuration
          // built, and the realm password is taken only when both exist.
          WeFiOpnInfo opnDetails = General.cloneWfOpnItf(apToConnect.GetOpnDetails());
          if (opnDetails != null) {
            WeFiOpnRealmInfo opnRealmInfo = m_engnCtx.cpBridge().getRealmInfo(opnDetails.getRealmId());
            eapConfig = General.eapConfigForOPN(opnDetails, opnRealmInfo);
            if (eapConfig != null && opnRealmInfo != null) {
              password = opnRealmInfo.getPassword();
            }
          }
          boolean connectSuccess = connectToWiFi(apToConnect, password, false, eapConfig);
          // associatingStarted is reported to the engine only when the connect request succeeds.
          if (connectSuccess) {
            m_engnCtx.associatingStarted();
            LOG.d("AutomaticConnection: connect request finished successfully");
          } else {
            LOG.i("AutomaticConnection: connect request failed");
          }
          break;
        }
        case ITT_CELLULAR:
          stayConnectedToCell();
          break;

        case ITT_ROUND_END:
        case ITT_CONNECTION_OPTIONS_EXHAUSTED:
          handleRoundEnded();
          break;
        default:
          break;
      }
    } finally {
      scanningAllowed();
      // substring(4) drops the first four characters of the type name, so ITT_CELLULAR shows as
      // CELLULAR.
      SingleWeFiApp.debugToast(true, "connectNext: ", conType.toString().substring(4), " ", (apToConnect != null) ? apToConnect.GetSsid() : "");
    }
  }

  public void scanningNotAllowed() {
    m_scanningAllowed = false;
  }

  public void scanningAllowed() {
    m_scanningAllowed = true;
  }

  /**
   * Records the wall-clock round end time and disables all networks, so none is joined until the
   * next attempt.
   */
  private void handleRoundEnded() {
    LOG.d("Reached connection round end");
    m_engnCtx.engineState().setLastRoundEndTime(System.currentTimeMillis());
    WiFiCommands wCmds = OsObjects.factory().wifiCmds();
    wCmds.disableAllNetworks();
  }

  /**
   * Measurements without internet are allowed only when the active AP is the user's home spot.
   */
  @Override
  protected boolean doMeasurementsWhenNoInternet() {
    AccessPointItf activeAp = m_engnCtx.apMan().activeAp();
    boolean isHomeSpot = TUserPreference.UPRF_HOMESPOT.equals(activeAp.GetUserPreference());
    LOG.d("doMeasurementsWhenNoInternet: homeSpot=",isHomeSpot,")");
    return isHomeSpot;
  }

  @Override
  public void onInternetTestResults(AccessPointItf currentAp, WeFiInternetStatus inetRes){
    super.onInternetTestResults(currentAp,inetRes);
    onAutoInternetTestResult(inetRes);
  }

  /**
   * Acts only while Wi-Fi is connected; a verified result or a home spot counts as a successful
   * connection and is followed by a fresh scan.
   */
  protected void onAutoInternetTestResult(WeFiInternetStatus inetRes){
    LOG.i("AutoOnScreenOn.onAutoInternetTestResult: inetRes=",inetRes);
    if (m_engnCtx.osState().wifiState() == WiFiState.CONNECTED) {
      AccessPointItf activeAp = m_engnCtx.apMan().activeAp();
      boolean isHomeSpot = TUserPreference.UPRF_HOMESPOT.equals(activeAp.GetUserPreference());
      boolean internetVerified = WeFiInternetStatus.WF_INTERNET_VERIFIED.equals(inetRes);
      if (internetVerified || isHomeSpot) {
        postSuccessConnect(activeAp);
        WiFiCommands wCmds = OsObjects.factory().wifiCmds();
        wCmds.scan(); // Now that we know that we are online, trigger a scan
      }
    }
  }

  /**
   * Only logs an error when engine state says the engine is staying on cell; takes no other
   * action.
   */
  protected void checkUnauthorizedConnection() {
    boolean styingOnCell = m_engnCtx.engineState().stayingOnCell();
    if (styingOnCell){
      LOG.e("checkUnauthorizedConnection is not implemented!");
    }
  }

  /**
   * Cleared first, so it stays null when there is no active AP.
   */
  private void setLastSsid() {
    m_lastAttemptSsid = null;
    if (m_engnCtx.apMan().activeAp() != null)
      m_lastAttemptSsid = m_engnCtx.apMan().activeAp().GetSsid();
  }

  @Override
  protected void onAssociating(){
    // Records the SSID being joined so that a failed attempt can be disabled after the disconnect.
    super.onAssociating();

    setLastSsid();
    checkUnauthorizedConnection();
  }

  @Override
  protected void onObtainingIp(){
    super.onObtainingIp();

    setLastSsid();
    checkUnauthorizedConnection();
  }

  @Override
  protected void onConnected() {
    super.onConnected();
    // Records the SSID even on connect, so a later disconnect disables that network too.
    setLastSsid();
  }

  @Override
  public void onScreenStateChanged(OSState newState){
    // Screen off switches the engine to the screen-off mode; screen on runs the base measurement
    // check.
    boolean screenOff = !newState.screenIsOn();
    if (screenOff){
      m_engnCtx.setNextConnMode(new AutoOnScreenOffConnectionMode(m_engnCtx));
    }else{
      measurementCheck();
    }
  }

  @Override
  public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf opaque) {
    // Creates no BSSID-specific opaque data in this mode.
    return null;
  }

  @Override
  public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid, TEncMode encMode, WfUnknownItf opaque) {
    // Creates no shared opaque data in this mode.
    return null;
  }

  /**
   * The callbacks from here to the end of the class do nothing in this mode.
   */
  @Override
  public void ApMgr_ShouldDisconnectFromSpot() {

  }

  @Override
  public void ServerTalker_OnBackgroundScanInterval(int interval) {

  }

  @Override
  public void ServerTalker_OnBandwidthUrl(String url) {

  }

  @Override
  public void ServerTalker_OnCommercialRequest(String request, boolean enabled) {

  }

  @Override
  public void ServerTalker_OnConnectResult(boolean success, long time1, long time2) {

  }

  @Override
  public void ServerTalker_OnFinalResult(TServerTalkerResult result) {

  }

  @Override
  public void ServerTalker_OnLatencyHost(String host) {

  }

  @Override
  public void ServerTalker_OnLogConfig(int level, long size) {

  }

  @Override
  public void ServerTalker_OnNewSessionId(String sessionId) {

  }

  @Override
  public void ServerTalker_OnScanInterval(int interval) {

  }

  @Override
  public void onCellPhoneTypeChanged(OSState newState){
  }

  @Override
  public void onCellTypeChanged(OSState newState){
  }

  @Override
  public void onCellDataActivityChanged(OSState newState){
  }

  @Override
  public void onCellServiceStateChanged(OSState newState){
  }

	@Override
	public void onUserPresentReceived(){
	}

  /**
   * Version download and update callbacks are also ignored here.
   */
  @Override
  public void ServerTalker_OnDownloadedVersionNoLongerAvailable() {

  }

  @Override
  public void ServerTalker_OnNewVersionAvailable(String version, long size,
                                                 TUpdateImportance importance, String url, String checksum,
                                                 int versionCode) {

  }

  @Override
  public void ServerTalker_OnVersionDownloadCompleted(boolean result) {

  }

  @Override
  public void ServerTalker_OnVersionDownloadProgress(int percentage) {

  }

  @Override
  public void ServerTalker_OnVersionDownloadSizeFound(int fileSize) {

  }

  @Override
  public void ServerTalker_OnVersionDownloadStart() {

  }

  /**
   * Settings changes and statistics events are ignored by this mode.
   */
  @Override
  public void onSettingsChanged(SettingsProperties property, WeFiSettingsData data) {

  }

  @Override
  public void sendStatisticsEvent(WeFiStatEventsITF statEvent) {
  }
}
