/*
 * Receives engine events as an SDK-type listener and forwards them to the registered SDK clients
 * as action objects. Most state callbacks first replace the cached WeFiExtendedState in m_state,
 * then build an action from it, so helper methods and later actions read the latest state.
 * Settings are cached in m_weANDSFSetting, loaded lazily from General, patched one property at a
 * time, and sent whole to clients. All submissions go through doAction, which drops them when no
 * client is registered. Connect-end notices go only to the client stored through
 * setConnectObserver.
 */
package com.bratenor.engine.sdk;

import com.bratenor.engine.EngineState;
import com.bratenor.engine.sdk.action.ConnectRequestEnded;
import com.bratenor.engine.sdk.callback.ApAffinityChangedAction;
import com.bratenor.engine.sdk.callback.ApListRefreshedAction;
import com.bratenor.engine.sdk.callback.CommCacheFileDownloadedAction;
import com.bratenor.engine.sdk.callback.CommCacheStateChangedAction;
import com.bratenor.engine.sdk.callback.ExtendedStateChangedAction;
import com.bratenor.engine.sdk.callback.GetOperationModeResponseAction;
import com.bratenor.engine.sdk.callback.InitReplyAction;
import com.bratenor.engine.sdk.callback.InitReplyExAction;
import com.bratenor.engine.sdk.callback.InternetSearchEndedBasicAction;
import com.bratenor.engine.sdk.callback.InternetSearchEndedExtendedAction;
import com.bratenor.engine.sdk.callback.RealmListUpdateAction;
import com.bratenor.engine.sdk.callback.ServerStateChangedAction;
import com.bratenor.engine.sdk.callback.ServiceDisconnectAction;
import com.bratenor.engine.sdk.callback.SettingsChangedAction;
import com.bratenor.engine.sdk.callback.WeFiAutoModeChangedBasicAction;
import com.bratenor.engine.sdk.callback.WeFiAutoModeChangedExtendedAction;
import com.bratenor.engine.sdk.callback.WiFiStateChanged;
import com.bratenor.engine.util.General;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiServerState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;

import java.util.List;

/**
 * Equality depends only on getType, and getType returns SDK here, so any two instances compare
 * equal unless a subclass overrides getType.
 */
public class SdkEventsHandler implements WeFiEventsLstnr{

	/**
	 * Client collection handed to nearly every action. Its size decides in doAction whether an
	 * action is submitted or only logged.
	 */
	private SdkClientsSmartCollection m_sdkClnts = new SdkClientsSmartCollection();
	/**
	 * Latest engine state, null until init or a state callback stores one. autoIsOn, autoIsOff and
	 * the helper methods dereference it, so they rely on a state having been stored first.
	 */
	private WeFiExtendedState m_state;
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);
	/**
	 * Only recipient of ConnectRequestEnded. While it is null, connect-end notices are logged and
	 * discarded.
	 */
	private WeFiSdkClientIdentity m_connectObserver;
	/**
	 * Stored and returned through its accessors; no method in this class reads it otherwise.
	 */
	private WeFiSdkClientIdentity m_currentFindWifiClient;
	/**
	 * Cached settings object that onSettingsChange and onConnectionModeChanged mutate before
	 * broadcasting it. It is loaded from General on init or on first use if still null.
	 */
	private WeFiSettingsData      m_weANDSFSetting;
	
	public WeFiExtendedState state(){
		return m_state;
	}
	public SdkClientsSmartCollection sdkClnts(){
		return m_sdkClnts;
	}
	
	public void setConnectObserver(WeFiSdkClientIdentity o){
		m_connectObserver = o;
	}
	
	private WeFiSdkClientIdentity connectObserver(){
		return m_connectObserver;
	}
	
	public void setCurrentFindWifiClient(WeFiSdkClientIdentity o){
		m_currentFindWifiClient = o;
	}
	
	public WeFiSdkClientIdentity currentFindWifiClient() {
		return m_currentFindWifiClient;
	}

	@Override
	public WeFiEventsLstnrType getType() {
		return WeFiEventsLstnrType.SDK;
	}

	
	/**
	 * Runs after the connection mode leaves the auto modes. It announces the mode change, and
	 * unless Wi-Fi is already in INTERNET or NO_INTERNET, it ends the pending internet search with
	 * SWITCHED_TO_MANUAL.
	 */
	private void autoIsOff(){
		autoModeChanged();
		if (m_state.getWiFiState() != WeFiWiFiState.INTERNET && m_state.getWiFiState() != WeFiWiFiState.NO_INTERNET)
			internetSearchEnded(WeFiSearchEndReason.SWITCHED_TO_MANUAL);
	}
	
	/**
	 * Runs after the mode becomes an auto mode. It announces the mode change, and unless Wi-Fi is
	 * in INTERNET or NO_INTERNET, it reports the connect request as ended with
	 * FOUND_BETTER_QUALITY, which reaches only a non-null connect observer.
	 */
	private void autoIsOn(){
		autoModeChanged();
		if (m_state.getWiFiState() != WeFiWiFiState.INTERNET && m_state.getWiFiState() != WeFiWiFiState.NO_INTERNET)
			connectRequestEnded(WeFiConnectEndReason.FOUND_BETTER_QUALITY);
	}

	
	@Override
	public void init(WeFiExtendedState currState) {
		m_state = currState;
		m_weANDSFSetting = General.getWefiSettings();
		doAction(new InitReplyAction(m_sdkClnts,m_state));
		doAction(new InitReplyExAction(m_sdkClnts,m_weANDSFSetting,m_state));
	}

	/**
	 * Init failure produces no client notification here.
	 */
	@Override
	public void initFailed(WeFiEventsInitFailedReason reason, String text) {
	}
	
	@Override
	public void onQuit(WeFiExtendedState newState) {
		LOG.d(getClass().getName(),".onQuit started");
		doAction(new ServiceDisconnectAction(m_sdkClnts));
	}
	
	
	@Override
	public void onScanReceived(WeFiExtendedState newState) {
		m_state = newState;
		apListRefreshed();
	}
	
	/**
	 * Automatic connection failures are not reported to clients; only manual failures below reach
	 * the connect observer.
	 */
	public void automaticConFailed(EngineState state) {
	}
	
	public void manualConFailed(WeFiConnectEndReason weFiconnectEndReason) {
		connectRequestEnded(weFiconnectEndReason);
	}
	
	@Override
	public void onWiFiStateChanged(WeFiExtendedState newState) {
		LOG.d(getClass().getName(),".wifiStateChanged started");
		// TimedActions from SdkService is passed along with the state, as apListRefreshed also
		// does.
		m_state = newState;
		doAction(new WiFiStateChanged(m_sdkClnts,m_state,SdkService.TimedActions));
	}
	
	@Override
	public void onServerStateChanged(WeFiExtendedState newState) {
		m_state = newState;
		doAction(new ServerStateChangedAction(m_sdkClnts,newState));
		// getServerState must be non-null because equals is called on it. A LAST_PACKET_FAILED
		// state causes two submissions: the server-state change, then a comm-cache GENERAL_FAILURE
		// result.
		if(newState.getServerState().equals(WeFiServerState.LAST_PACKET_FAILED))
			doAction(new CommCacheStateChangedAction(m_sdkClnts,WeANDSFCacheDownloadResult.GENERAL_FAILURE));
	}
	
	@Override
    public void onConnectionModeChanged(WeFiExtendedState newState) {
        m_state = newState;
        // Lazy load guards the setClientMode calls below against a null cache when this event
        // arrives before init.
        if (m_weANDSFSetting == null)
				m_weANDSFSetting = General.getWefiSettings();

        // Only MONITOR maps to MONITOR_MODE; every other connection mode, including both auto
        // modes, maps to ACTIVE_MODE.
        if (newState.getConnectionMode().equals(WeFiConnectionModeType.MONITOR))
            m_weANDSFSetting.setClientMode(ProvisionClientMode.MONITOR_MODE);
        else
            m_weANDSFSetting.setClientMode(ProvisionClientMode.ACTIVE_MODE);
        // Clients get the CLIENT_MODE settings change before the auto-mode notices. For example,
        // AUTO_ON_SCRN_OFF with Wi-Fi searching yields ACTIVE_MODE, a settings change, both
        // auto-mode actions, then FOUND_BETTER_QUALITY to the observer.
        doAction(new SettingsChangedAction(m_sdkClnts,newState,SettingsProperties.CLIENT_MODE,m_weANDSFSetting));
        // Only AUTO_ON_SCRN_ON and AUTO_ON_SCRN_OFF count as auto. MONITOR and any other mode take
        // the autoIsOff path, so MONITOR can end a running search with SWITCHED_TO_MANUAL.
        if(newState.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_ON) || newState.getConnectionMode().equals(WeFiConnectionModeType.AUTO_ON_SCRN_OFF))
            autoIsOn();
        else
            autoIsOff();
    }
	
	@Override
	public void onCellDataActivityChanged(WeFiExtendedState newState) {
	}
	
	@Override
	public void onCellDataStateChanged(WeFiExtendedState newState) {
		LOG.d(getClass().getName(),".onCellDataStateChanged started");
		m_state = newState;
		// Cellular, data, airplane, signal, WiMAX and UGM events share this pattern: store the
		// state, then send one ExtendedStateChangedAction tagged with the matching event constant.
		doAction(new ExtendedStateChangedAction(m_sdkClnts,WeFiSdkStateChangedEvents.CellDataStateChanged,newState));
	}
	
	@Override
	public void onDataAvailableChanged(WeFiExtendedState state) {
		LOG.d(getClass().getName(),".onDataAvailableChanged started");
		m_state = state;
		doAction(new ExtendedStateChangedAction(m_sdkClnts,WeFiSdkStateChangedEvents.DataAvailableChanged,state));		
	}
	
	@Override
	public void onCellPhoneTypeChanged(WeFiExtendedState newState) {
		LOG.d(getClass().getName(),".onCellPhoneTypeChanged started");
		m_state = newState;
		doAction(new ExtendedStateChangedAction(m_sdkClnts,WeFiSdkStateChangedEvents.CellPhoneTypeChanged,newState));
	}
	
	@Override
	public void onCellTypeChanged(WeFiExtendedState newState) {
		LOG.d(getClass().getName(),".onCellTypeChanged started");
		m_state = newState;
		doAction(new ExtendedStateChangedAction(m_sdkClnts,WeFiSdkStateChangedEvents.CellTypeChanged,newState));
	}
	
	@Override
	public void onCellServiceStateChanged(WeFiExtendedState newState) {
		LOG.d(getClass().getName(),".onCellServiceStateChanged started");
		m_state = newState;
		doAction(new ExtendedStateChangedAction(m_sdkClnts, WeFiSdkStateChangedEvents.CellServiceStateChanged, newState));
	}
	
	@Override
	public void onScreenStateChanged(WeFiExtendedState newState) {
	}
	
	@Override
	public void onServerConnectResult(WeFiExtendedState newState,boolean isSuccess) {
	}
	
	@Override
	public void onAirplaneModeChanged(WeFiExtendedState state) {
		LOG.d(getClass().getName(),".onAirplaneModeChanged started");
		m_state = state;
		doAction(new ExtendedStateChangedAction(m_sdkClnts,WeFiSdkStateChangedEvents.AirplaneModeChanged,state));
	}
	
	@Override
	public void onNewLocationFoundEvent(WeFiExtendedState state) {
	}
	
	@Override
	public void onCellIdChangedEvent(WeFiExtendedState state) {
	}
	
	@Override
	public void onCellLacChangedEvent(WeFiExtendedState state) {
	}
	
	@Override
	public void onCellSidChangedEvent(WeFiExtendedState state) {
	}
	
	@Override
	public void onCellSignalStrengthChanged(WeFiExtendedState state) {
		LOG.d(getClass().getName(),".onCellSignalStrengthChanged started");
		m_state = state;
		doAction(new ExtendedStateChangedAction(m_sdkClnts,WeFiSdkStateChangedEvents.CellSignalStrengthChanged,state));
	}
	
	@Override
	public void onConnectedPeersResult(WeFiExtendedState state) {
	}
	
	@Override
	public void onLatencyMeasurementResult(WeFiExtendedState state,	WeFiDataConnectionType conType) {
	}
	
    @Override
    public void onFirstRunAfterCrash(WeFiExtendedState mState) {
    	
    }
    
    @Override
	public void onMeasurement(WeFiExtendedState mState, WeFiDataConnectionType mMeasuredInterface) {
	}
    
    @Override
	public void onSoftwareUpdateReady(String fullPath, WeFiUpdateImportance importance, long version, String title, String description, int sizeInBytes) {
	}
    
    
	@Override
	public void onSettingsChange(WeFiExtendedState newState, SettingsProperties property,WeFiSettingsData data) {
		// State is stored first, so the GetOperationModeResponseAction at the end reads this
		// newState through state().
		m_state = newState;
		LOG.d("SdkEventHandler:onSettingsChange,prop=",property);
		// Cache must exist before the switch, since every case except ALL_SETTINGS calls a setter
		// on it.
		if (m_weANDSFSetting == null)
			m_weANDSFSetting = General.getWefiSettings();
		// Switching on a null property throws NullPointerException before any client is notified.
		switch (property) {
		case ALL_SETTINGS:
			// The cache now holds the caller's own object. Later single-property updates mutate
			// that same object rather than a separate copy.
			m_weANDSFSetting = data;
			break;
		case CLIENT_MODE:
			// Each remaining case copies one field from data into the cache, leaving all other
			// cached fields as they were. For example, MAX_PROFILES changes only the maximum
			// profile count.
			m_weANDSFSetting.setClientMode(data.getClientMode());
			break;
		case CROSS_WfApproveOpenNetworksEnabled:
			m_weANDSFSetting.setApproveOpenNetwrorks(data.isApproveOpenNetwrorks());
			break;
		case WATCHDOG_ENABLED:
			m_weANDSFSetting.setWatchdogEnable(data.isWatchdogEnable());
			break;
		case LOG_LEVEL:
			m_weANDSFSetting.setLogLevel(data.getLogLevel());
			break;
		case CROSS_LOG_LEVEL:
			m_weANDSFSetting.setCrossLogLevel(data.getCrossLogLevel());
			break;
		case CP_USE_EXTERNAL_STORAGE:
			m_weANDSFSetting.setCpUseExternalStorage(data.isCpUseExternalStorage());
			break;
		case MAX_PROFILES:
			m_weANDSFSetting.setMaxProfiles(data.getMaxProfiles());
			break;
		case USE_ZIPPED_FILE_LOGGER:
			m_weANDSFSetting.setUseZipedFileLogger(data.isUseZipedFileLogger());
			break;
		case TURN_WIFI_ON_STARTUP:
			m_weANDSFSetting.setTurnWifiOn(data.getTurnWifiOn());
			break;
		case CONNECTIVITY_SERVER_URL:
			m_weANDSFSetting.setConnectivityServerUrl(data.getConnectivityServerUrl());
			break;
		case SOCIAL_SERVER_URL:
			m_weANDSFSetting.setSocialServerUrl(data.getSocialServerUrl());
			break;
		case CRASH_SERVER_URL:
			m_weANDSFSetting.setCrashServerUrl(data.getCrashServerUrl());
			break;
		case ENABLE_TOAST:
			m_weANDSFSetting.setEnableToast(data.isEnableToast());
			break;
		case DIAGNOSTIC_MODE_ENABLE:
			m_weANDSFSetting.setDiagnosticModeEnable(data.isDiagnosticModeEnable());
			break;
		case DIAGNOSTIC_DURATION_IN_MINUTES:
			m_weANDSFSetting.setDiagnosticDurationInMinutes(data.getDiagnosticDurationInMinutes());
			break;
		case CUR_INET_NOTIF:
			m_weANDSFSetting.setCurInetNotif(data.getCurInetNotif());
			break;
		case CROSS_WfAutomaticWiFiOnEnabled:
			m_weANDSFSetting.setWfAutomaticWiFiOnEnabled(data.getWfAutomaticWiFiOnEnabled());
			break;
		case CROSS_WfSwitchWiFiFavoriteLocation:
			m_weANDSFSetting.setWfSwitchWiFiFavoriteLocation(data.getWfSwitchWiFiFavoriteLocation());
			break;
		case CROSS_WfSwitchWiFiPluggedIn:
			m_weANDSFSetting.setWfSwitchWiFiPluggedIn(data.getWfSwitchWiFiPluggedIn());
			break;
		case CROSS_WfSwitchWiFiSuspendMinutes:
			m_weANDSFSetting.setWfSwitchWiFiSuspendMinutes(data.getWfSwitchWiFiSuspendMinutes());
			break;
		case CROSS_WfSwitchWiFiOnSuspendMinutesAuto:
			m_weANDSFSetting.setWfSwitchWiFiOnSuspendMinutesAuto(data.getWfSwitchWiFiOnSuspendMinutesAuto());
			break;
		case CROSS_WfSPOCSettingEnabled:
			m_weANDSFSetting.setWfSPOCSettingEnabled(data.getWfSPOCSettingEnabled());
			break;
		case CROSS_WfBehaviorFileMaxItems:
			m_weANDSFSetting.setWfBehaviorFileMaxItems(data.getWfBehaviorFileMaxItems());
			break;
		case CROSS_WfBehaviorFileAlmostFullPercent:
			m_weANDSFSetting.setWfBehaviorFileAlmostFullPercent(data.getWfBehaviorFileAlmostFullPercent());
			break;
		case SHOW_CREDENTIAL_DIALOG:
			m_weANDSFSetting.setshowCredentialsDialog(data.getShowCredentialsDialog());
			break;
		case ENABLE_QUIT_MENU:
			m_weANDSFSetting.setEnableQuitMenu(data.getEnableQuitMenu());
			break;
		case SHOW_WAKEUP_WIFI_DISABLED_NOTIF:
			m_weANDSFSetting.setShowWakeupWifiDisabledNotif(data.getShowWakeupWifiDisabledNotif());
			break;
		case WEFI_ON_STARTUP:
			m_weANDSFSetting.setWeFiOnStartup(data.getWeFiOnStartup());
			break;
		case PLAY_SOUND:
			m_weANDSFSetting.setPlaySound(data.getPlaySound());
			break;
		case QUIT_BUTTON_WAS_PRESSED:
			m_weANDSFSetting.setQuitButtonWasPressed(data.isQuitButtonWasPressed());
			break;
        case CROSS_WfSwitchWiFiOffSuspendMinutesAuto:
            m_weANDSFSetting.setWfSwitchWiFiOffSuspendMinutesAuto(data.getWfSwitchWiFiOffSuspendMinutesAuto());
            break;
        case CROSS_WfWifiNotMovingSeconds:
            m_weANDSFSetting.setWfWifiNotMovingSeconds(data.getWfWifiNotMovingSeconds());
            break;
        case CROSS_WfWifiNotMovingMeters:
            m_weANDSFSetting.setWfWifiNotMovingMeters(data.getWfWifiNotMovingMeters());
            break;
        case CROSS_WfWifiSecondsAfterExhausted:
            m_weANDSFSetting.setWfWifiSecondsAfterExhausted(data.getWfWifiSecondsAfterExhausted());
            break;
        case CROSS_WfWifiMinBatteryWhileCharging:
            m_weANDSFSetting.setWfWifiMinBatteryWhileCharging(data.getWfWifiMinBatteryWhileCharging());
            break;
        case CROSS_WfWifiMinBatteryWhileNotCharging:
            m_weANDSFSetting.setWfWifiMinBatteryWhileNotCharging(data.getWfWifiMinBatteryWhileNotCharging());
            break;
        case CROSS_WfWifiMetersFromAutoOff:
            m_weANDSFSetting.setWfWifiMetersFromAutoOff(data.getWfWifiMetersFromAutoOff());
            break;
        case TRAFFIC_MEASURE_TIMEOUT_SCREEN_ON:
            m_weANDSFSetting.setTrafficMeasureTimeoutScreenOn(data.getTrafficMeasureTimeoutScreenOn());
            break;
        case TRAFFIC_MEASURE_TIMEOUT_SCREEN_OFF:
            m_weANDSFSetting.setTrafficMeasureTimeoutScreenOff(data.getTrafficMeasureTimeoutScreenOff());
            break;
		case SHOW_OPEN_NETWORK_NOTIF:
			m_weANDSFSetting.setWfShowOpenNetworkNotif(data.getWfShowOpenNetworkNotif());
			break;
		// SHOW_OPN_NETWORK_NOTIF and SHOW_OPEN_NETWORK_NOTIF are separate properties with separate
		// setters.
		case SHOW_OPN_NETWORK_NOTIF:
			m_weANDSFSetting.setWfShowOpnNetworkNotif(data.getWfShowOpnNetworkNotif());
			break;
		case SHOW_CAPTIVE_NETWORK_NOTIF:
			m_weANDSFSetting.setWfShowCaptiveNetworkNotif(data.getWfShowCaptiveNetworkNotif());
			break;
		case UXT_CREATION_INTERVAL:
			m_weANDSFSetting.setWfUxtCreationInterval(data.getWfUxtCreationInterval());
			break;
		case CLEAR_NOTIFICATION_INTERVAL:
			m_weANDSFSetting.setWfClearNotificationInterval(data.getWfClearNotificationInterval());
			break;
		case CROSS_WfServerTalkAlwaysTalk:
			m_weANDSFSetting.setWfServerTalkAlwaysTalk(data.getWfServerTalkAlwaysTalk());
			break;
		case CROSS_WfBehaviorMaxSeesionMinutes:
			m_weANDSFSetting.setWfBehaviorMaxSeesionMinutes(data.getWfBehaviorMaxSeesionMinutes());
			break;
		// Unlisted properties leave the cache unchanged but are still broadcast below.
		default:
			break;
		}
		// Clients receive the whole cached settings object, not just data, together with the
		// property that changed.
		doAction(new SettingsChangedAction(m_sdkClnts, newState, property, m_weANDSFSetting));
		// Only a client-mode change also triggers an operation-mode response built from the stored
		// state.
		if (property.equals(SettingsProperties.CLIENT_MODE))
			doAction(new GetOperationModeResponseAction(m_sdkClnts,state()));
	}
	
	
	@Override
	public void onBatteryStateChanged(WeFiExtendedState state) {
	}
	
	@Override
	public void onProfilesChanged(WeFiExtendedState state,WeFiApProfile[] changedProfiles) {
	}
	
	
	@Override
	public void onWiMaxtateChanged(WeFiExtendedState state) {
		LOG.d(getClass().getName(),".onWiMaxtateChanged started");
		m_state = state;
		doAction(new ExtendedStateChangedAction(m_sdkClnts,WeFiSdkStateChangedEvents.WiMaxtateChanged,state));
	}
	
	@Override
	public void onApAffinityChanged(WeFiExtendedState state,WeFiApAffinity newAffinity) {
		// State is stored for later helpers; the action itself receives the state and affinity
		// directly.
		m_state = state;
		
		doAction(new ApAffinityChangedAction(m_sdkClnts,state,newAffinity));
	}
	
	@Override
	public void onStatisticEventSent(WeFiStatEventsITF statEvent,WeFiExtendedState state){
	}
	
	@Override
	public void onCommCacheDowloadStart() {
		LOG.d(getClass().getName(),".onCommCacheDowloadStart started");
		// Cache events carry no engine state and do not touch m_state.
		doAction(new CommCacheStateChangedAction(m_sdkClnts,CommCacheState.DOWNLOAD_START));
	}
	
	@Override
	public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult res) {
		LOG.d(getClass().getName(),".onCommCacheAllDowloadComplete started, res=",res);
		// The download result is passed through unchanged; server LAST_PACKET_FAILED reuses this
		// action with GENERAL_FAILURE.
		doAction(new CommCacheStateChangedAction(m_sdkClnts,res));
	}
	
	@Override
	public void CommCache_OnDowloadComplete(String fileName,	String fullPath, String httpResultStr) {
		LOG.d(getClass().getName(),".CommCache_OnDowloadComplete started");
		// File name, path and HTTP result string are forwarded as received, with no checks here.
		doAction(new CommCacheFileDownloadedAction(m_sdkClnts,fileName,fullPath,httpResultStr));	
	}
	
	@Override
	public void onUGMUpdateFinished(WeFiExtendedState state) {
		m_state = state;
		doAction(new ExtendedStateChangedAction(m_sdkClnts,WeFiSdkStateChangedEvents.UGMUpdateFinished,state));
	}
	
	@Override
	public void onRealmListUpdate(	List<WeFiOpnRealmInfo> realmList) {
		LOG.d(getClass().getName(),".onRealmListUpdate started");
		// The realm list is forwarded as received; it is not stored and no state is updated.
		doAction(new RealmListUpdateAction(m_sdkClnts,realmList));
	}
	
	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks) {
		
	}
	
	@Override
	public void onGetWeFiTechState(String techState) {
		
	}
	
	@Override
	public void onGetSessions(String xml) {
		
	}
	
	@Override
	public void onGetFileList(List<String> files) {
		
	}
	
	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
		
	}
	
	@Override
	public void onAppTrafficMeasurement(WeFiExtendedState m_state) {
	}
	
	// Runs the action only when at least one SDK client is registered
	private void doAction(WeFiRunnable rnbl){
		// The caller has already built the action, so with an empty client collection the action
		// is created, logged by class name and discarded, and the event is lost rather than
		// queued.
		if(m_sdkClnts.size() > 0){
			// Submission is left to submitOnThreadPool; this method does not wait for the action
			// or see its result.
			rnbl.submitOnThreadPool();
		}
		else
			LOG.d("No SDK clients - will not execute command: ",rnbl.getClass().getName());
	}
	
	private void autoModeChanged(){
		LOG.d(getClass().getName(),".autoModeChanged started");
		// The extended auto-mode notice is submitted before the basic one, both built from the
		// current m_state.
		doAction(new WeFiAutoModeChangedExtendedAction(m_sdkClnts,m_state));
		doAction(new WeFiAutoModeChangedBasicAction(m_sdkClnts,m_state));
	}
	
	private void apListRefreshed(){
		LOG.d(getClass().getName(),".apListRefreshed started");
		// Reads m_state rather than taking a parameter, so callers must store the new state first,
		// as onScanReceived does.
		doAction(new ApListRefreshedAction(m_sdkClnts,m_state,SdkService.TimedActions));
	}
	
	private void internetSearchEnded(WeFiSearchEndReason weFiSearchEndReason){
		LOG.d(getClass().getName(),".internetSearchEnded started");
		// Extended and basic search-ended actions share the same reason and state, submitted
		// extended first.
		doAction(new InternetSearchEndedExtendedAction(m_sdkClnts,weFiSearchEndReason,m_state));
		doAction(new InternetSearchEndedBasicAction(m_sdkClnts,weFiSearchEndReason,m_state));
	}
	
	private void connectRequestEnded(WeFiConnectEndReason weFiconnectEndReason) {
		LOG.d(getClass().getName(),".connectRequestEnded started");
		// The observer is passed along with this handler, giving the action access to the
		// handler's accessors. Without an observer, nothing reaches clients and only a log line is
		// written.
		if(connectObserver() != null)
			doAction(new ConnectRequestEnded(connectObserver(),this,weFiconnectEndReason));
		else
			LOG.d("SendConnectRequestEnd: m_connectObserver is null - will not execute");
	}
	
	@Override
	public boolean equals(Object obj){
		if(this == obj)
			return true;
		else{
			// A null obj fails instanceof, so equals(null) returns false.
			if(!(obj instanceof SdkEventsHandler))
				return false;
			SdkEventsHandler toComp = (SdkEventsHandler) obj;
			// Compares only listener types, not clients, state or settings, so distinct handlers
			// with the same type are equal.
			return getType().equals(toComp.getType());
		}
	}
	
	@Override
	public int hashCode(){
		// 17 * 31 is evaluated first, so the hash is the type's ordinal plus 527; an ordinal of 2
		// would give 529. The hash depends only on the type, which keeps it consistent with
		// equals.
		return getType().ordinal() + 17 * 31;
	}
}
