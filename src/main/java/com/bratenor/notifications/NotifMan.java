/*
 * Keeps the app's single ongoing status notification in line with the device's connection state,
 * as one WeFiEventsLstnr. Most state-change callbacks end in onChange, which drops the
 * notification in monitor mode or when the user's preference is NEVER_SHOW. Otherwise it loads the
 * shared m_notificationKey from the state and looks up an executor in m_statesMap that the
 * constructor filled. getNotif then filters that executor and resolves it for the current state,
 * and onChange shows it or removes the notification according to the preference. The UGM-skipped
 * flag, the save-credentials flag and the SSID pending from a notification click are set by other
 * callbacks and read during that lookup.
 */
package com.bratenor.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.infra.event.WeFiEventsLstnrType;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.os.factories.NotificationManagerItf;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WeFiNotificationItf;
import com.bratenor.notifications.states.ActiveModeEnabled;
import com.bratenor.notifications.states.CellConnectedAcceptTermsOPNAvailable;
import com.bratenor.notifications.states.CellConnectedCaptiveAvailable;
import com.bratenor.notifications.states.CellConnectedOPNAvailable;
import com.bratenor.notifications.states.CellConnectedOPNAvailableWrongPass;
import com.bratenor.notifications.states.CellConnectedOpenWiFiAvailable;
import com.bratenor.notifications.states.CellNotConnectedAcceptTermsOPNAvailable;
import com.bratenor.notifications.states.CellNotConnectedCaptiveAvailable;
import com.bratenor.notifications.states.CellNotConnectedOPNAvailable;
import com.bratenor.notifications.states.CellNotConnectedOPNAvailableWrongPass;
import com.bratenor.notifications.states.CellNotConnectedOpenWiFiAvailable;
import com.bratenor.notifications.states.CellWasConnectedWakeUpOff;
import com.bratenor.notifications.states.CellWasNotConnectedWakeUpOff;
import com.bratenor.notifications.states.ConnectingToWiFICellWasConnected;
import com.bratenor.notifications.states.ConnectingToWiFICellWasNotConnected;
import com.bratenor.notifications.states.DoNotChangeNotif;
import com.bratenor.notifications.states.SoftwareUpdateAPKReady;
import com.bratenor.notifications.states.SoftwareUpdateOnGooglePlay;
import com.bratenor.notifications.states.WeFiRunningInternetOnCell;
import com.bratenor.notifications.states.WiFiAndCellNotConnected;
import com.bratenor.notifications.states.WiFiConnectedInternetVerified;
import com.bratenor.notifications.states.WiFiConnectedInternetVerifiedWakeupOff;
import com.bratenor.notifications.states.WifiConnectedNoInternet;
import com.bratenor.sdk.common.ActivityOpenedEvent;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.NotificationPref;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.ui.base.GuiPrefs;
import com.bratenor.ui.base.GuiTalker;

import java.util.HashMap;
import java.util.List;

public class NotifMan  implements WeFiEventsLstnr{
	
	protected final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.NotifMan);
	
	/**
	 * The main status notification uses NOTIF_ID; removeAllNotifs also cancels UPDATE_NOTIF_ID.
	 */
	private static final int NOTIF_ID=1;
	private static final int UPDATE_NOTIF_ID=2;
	private static NotifMan s_notifManObject;
	/**
	 * Maps each state combination to its executor; it is filled once in the constructor and read
	 * on every onChange.
	 */
	private HashMap<NotifManStatesKey, NotificationExecuter> m_statesMap = new HashMap<NotifManStatesKey,NotificationExecuter>(1000);
	private WeFiNotificationItf  m_notification=null;
	private NotificationExecuter m_currNotif;
	private String m_appName;
	private boolean   m_ugmSkipped = false;
	private boolean   m_ShowSaveCredNotif = false;
	private boolean   m_MonitorMode;
	/**
	 * A single mutable key, refilled by setKey on each onChange and used only for lookups. Its
	 * fields stay null until the first setKey, so hashCode cannot run on it before then.
	 */
	private NotifManStatesKey m_notificationKey = new NotifManStatesKey(); //Should be reload whenever NotifMan get hit
	private static final NotificationExecuter S_ACTIVE_MODE_NOTIF = new ActiveModeEnabled();
	private static final NotificationExecuter S_WIFI_CONNECTED_NOTIF = new WiFiConnectedInternetVerified();	
	/**
	 * The SSID the user chose to connect to from a notification. An empty string means none is
	 * pending; it is cleared after either the browser launch or the failure toast.
	 */
	private static String s_ssidForAPConnectedFromNotif = "";
	
	
	/**
	 * Creates the shared instance lazily on first call; later calls return the same object.
	 */
	public static NotifMan getInstance(){
		if (s_notifManObject == null){
			s_notifManObject=new NotifMan();
		}
		return s_notifManObject;
	} 
			
	/**
	 * Passes the states map to each executor's putInMap. The connected-with-internet executor is
	 * registered through the static S_WIFI_CONNECTED_NOTIF, the same object that getNotif
	 * configures with setParams and setShowSaveCredNotif resets.
	 */
	public NotifMan(){
			
		new DoNotChangeNotif().putInMap(m_statesMap);
		new CellConnectedCaptiveAvailable().putInMap(m_statesMap);
		new CellConnectedOpenWiFiAvailable().putInMap(m_statesMap);
		new CellConnectedOPNAvailable().putInMap(m_statesMap);
		new CellConnectedOPNAvailableWrongPass().putInMap(m_statesMap);
		new CellWasConnectedWakeUpOff().putInMap(m_statesMap);
		new CellWasNotConnectedWakeUpOff().putInMap(m_statesMap);
		new CellConnectedAcceptTermsOPNAvailable().putInMap(m_statesMap);
		new CellNotConnectedCaptiveAvailable().putInMap(m_statesMap);
		new CellNotConnectedOpenWiFiAvailable().putInMap(m_statesMap);
		new CellNotConnectedOPNAvailable().putInMap(m_statesMap);
		new CellNotConnectedOPNAvailableWrongPass().putInMap(m_statesMap);
		new CellNotConnectedAcceptTermsOPNAvailable().putInMap(m_statesMap);
		new ConnectingToWiFICellWasConnected().putInMap(m_statesMap);
		new ConnectingToWiFICellWasNotConnected().putInMap(m_statesMap);
		new WifiConnectedNoInternet().putInMap(m_statesMap);
		new WeFiRunningInternetOnCell().putInMap(m_statesMap);
		new WiFiAndCellNotConnected().putInMap(m_statesMap);
		S_WIFI_CONNECTED_NOTIF.putInMap(m_statesMap);
		new WiFiConnectedInternetVerifiedWakeupOff().putInMap(m_statesMap);

		GuiTalker.getInstance().setClearableNotificationIsShown(false);		
	}
	
	public void setAppName(String appNamee){
		this.m_appName=appNamee; 
	}
	public String getAppName(){
		return this.m_appName; 
	}
	//is called when main application quits
	public void removeAllNotifs(){
		LOG.i("NotifMan: removeAllNotifs called");
		removeNotif(NOTIF_ID);
		removeNotif(UPDATE_NOTIF_ID);
	}
	
	
	
	/**
	 * Builds the notification only on the first call and caches it, so the context passed later is
	 * ignored. It is ongoing and cannot be cleared by the user. Tapping it starts
	 * NotificationIntentExecuter with the connected-with-internet click type, and
	 * FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent.
	 */
	public WeFiNotificationItf getNotification(Context context){
		
		if(m_notification==null){
				m_notification = new WeFiNotification(R.drawable.ic_stat_notify_connected, 
				context.getString(R.string.defaultWeFiNotifTitle), System.currentTimeMillis());    
		    m_notification.setFlags(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
		    
		    Intent notificationIntent = new Intent(context, NotificationIntentExecuter.class);
		    notificationIntent.putExtra("notifTypeKey", WeFiNotifClickType.NCT_CONNECTED_TO_WIFI_WITH_INTERNET.getValue());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    m_notification.setLatestEventInfo(context,context.getString(R.string.defaultWeFiNotifTitle),"" , contentIntent);
		}
		return m_notification;
	}	

	/**
	 * Cancelling NOTIF_ID also stops the foreground service and resets the clearable-notification
	 * flag. A failed cancel is sent to the error reporter and not thrown.
	 */
	private void removeNotif(int id)
	{
		LOG.d( "NotifMan: removeNotif called with ID ", id );
		
		//removing the main notification also stops the foreground service
		if (id == NOTIF_ID)
		{
			SingleWeFiApp.getInstance().cmds().stopForegroundService();
			GuiTalker.getInstance().setClearableNotificationIsShown(false);
		}
		NotificationManagerItf mNM =  OsObjects.factory().notificationMgr();
		try{
			
			mNM.cancel(id);
			
		}
		catch(Exception e){
			ErrorReportsMngr.errorReport(e);
		}
		
		

	}


	/**
	 * Returns null in monitor mode, when the key has no executor, or when the executor is
	 * suppressed. Until the tutorial for the current version has been shown, the key is bypassed
	 * and the active-mode executor is returned. The caller must call setKey on m_notificationKey
	 * first.
	 */
	private NotificationExecuter getNotif(WeFiExtendedState state){
		NotificationExecuter notifToShow=null;
		
		if (!m_MonitorMode)
		{
		//If the Tutorial hasn't been shown, then the key will return the same notification every time.
		if (GuiPrefs.getInstance().getTutorialHasBeenShown() == false &&
				GuiPrefs.getInstance().needShowTutorialVersion() == true)
		{
			notifToShow= S_ACTIVE_MODE_NOTIF;
		}
		else
		{
			notifToShow = m_statesMap.get(m_notificationKey);
			if(notifToShow==null){
				LOG.e("key=", m_notificationKey.toString() ," NotificationExcuter is null");
			}
		}
		}

		if (notifToShow != null)
		{
				// Suppresses the wifi-connected-no-internet executor in both automatic modes
				// (screen on or off). For the connected-with-internet executor, pushes the current
				// UGM and save-credentials flags into the shared static instance.
				WeFiConnectionModeType conType = state.getConnectionMode();

				if (notifToShow.getIsWifiConnectedNoInternet()) // if wifi connected then check for which case
				{
					if (conType == WeFiConnectionModeType.AUTO_ON_SCRN_OFF ||conType == WeFiConnectionModeType.AUTO_ON_SCRN_ON)
					{
						notifToShow = null; // do not show the notif						
					}
				}

				else if (notifToShow.getIsWiFiConnectedInternetVerified()) 
				{
					S_WIFI_CONNECTED_NOTIF.setParams(m_ugmSkipped, m_ShowSaveCredNotif);
					LOG.d("NotifMan.onChange: UGM is skipped: " , Boolean.toString(m_ugmSkipped) );
	
				}
				// getRealTimeNotif may return a different executor than the one the key selected,
				// so the returned object is what gets shown.
				if (notifToShow != null)
				{
					//resolve the notification for the current real-time state
					notifToShow = notifToShow.getRealTimeNotif(state);
				}

		}
		

		return notifToShow;
	}
	
	/**
	 * A null result or DoNotChangeNotif leaves the notification that is already showing untouched,
	 * and m_currNotif keeps its previous value. With SHOW_RECOMMENDED_OR_REQUIRED, only executors
	 * that need a user action are shown; any other result removes the notification. Any preference
	 * other than NEVER_SHOW or SHOW_RECOMMENDED_OR_REQUIRED shows every resolved executor.
	 */
	private void onChange(WeFiExtendedState state){
		
		if (state != null)
		{
				 
				 if (state.getConnectionMode() == WeFiConnectionModeType.MONITOR){
					removeNotif(NOTIF_ID);	
				 }
				 else{
				
					 NotificationPref notifPref = SingleWeFiApp.settingChanger().getNotifPref();
					 if(NotificationPref.NEVER_SHOW.equals(notifPref)){
						removeNotif(NOTIF_ID);
					 }
					 else{
						 m_notificationKey.setKey(state);
						 NotificationExecuter notifToShow = getNotif(state);
						 
						 if(notifToShow!=null && !notifToShow.getClass().equals(DoNotChangeNotif.class)){
							 m_currNotif = notifToShow;	
							 LOG.d("key=",m_notificationKey.toString(),", NotifType= " , m_currNotif.getClass().getName() );
							 
							 if (NotificationPref.SHOW_RECOMMENDED_OR_REQUIRED.equals(notifPref))
							 {
								 if(m_currNotif.getIsUserActionRequired() == false)
								 {
									 removeNotif(NOTIF_ID);
								 }
								 else
								 {
									 m_currNotif.show(state);
								 }
							 }
							 else // all notifications are to be shown
							 {
								 m_currNotif.show(state);
							 }
						 }
					 }					 
				 }
		}				
		else
		{
			LOG.e("NotifMan.onChange: State is null");
		}
	}

	@Override
	public WeFiEventsLstnrType getType() {
		return WeFiEventsLstnrType.NOTIF_MAN;
	}

	public HashMap<NotifManStatesKey,NotificationExecuter> getNotifMap(){
		return m_statesMap;
	}
	
	@Override
	public void init(WeFiExtendedState currState) {
		// Records monitor mode before onChange, because getNotif reads m_MonitorMode to decide
		// whether to look up any executor.
		m_MonitorMode = (currState.getConnectionMode()==WeFiConnectionModeType.MONITOR);
		onChange(currState);
	}

	@Override
	public void initFailed(WeFiEventsInitFailedReason failedReason,
			String failedDescription) {
	}
	
	/**
	 * Set by the code that connects to an AP from a notification, so onWiFiStateChanged can react
	 * to how that connection ends.
	 */
	public static void setLastConnectedAP(String ssid){
		s_ssidForAPConnectedFromNotif = ssid ;
	}

	@Override
	public void onConnectionModeChanged( WeFiExtendedState state) {
		if (state.getConnectionMode()==WeFiConnectionModeType.MONITOR){
			m_MonitorMode = true;
		}else{
			 m_MonitorMode=false;
		}
		onChange(state);
	}
	
	@Override
	public void onQuit(WeFiExtendedState newState) {
		removeAllNotifs();
	}
	
	@Override
	public void onScanReceived( WeFiExtendedState state) {
		onChange(state);
		
	}

	@Override
	public void onServerStateChanged(WeFiExtendedState state) {
		onChange(state);
		
	}

	
	@Override
	public void onWiFiStateChanged(WeFiExtendedState state) {
		// Entering DHCP or associating starts a new connection, so the UGM-skipped flag from the
		// previous one is cleared.
		WeFiWiFiState wifiState = state.getWiFiState();
		if (wifiState == WeFiWiFiState.DHCP_PHASE || wifiState == WeFiWiFiState.ASSOCIATING)
		{
			m_ugmSkipped = false;
			LOG.d("NotifMan.onWiFiStateChanged: UGM isSkipped - false");
		}
		// When the AP chosen from the notification reaches NO_INTERNET, a browser is opened once
		// and the pending SSID is cleared. The timestamp query gives each launch a distinct URI. A
		// failed launch is reported and not thrown.
		if(wifiState == WeFiWiFiState.NO_INTERNET && state.getActiveAP().getSSID().equals(s_ssidForAPConnectedFromNotif)){
			s_ssidForAPConnectedFromNotif = "";
			// startBrowser
			String uriStr = "http://www.google.com?t=" + System.currentTimeMillis(); // added time to Uri to make it a unique string
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	try{
	    		SingleWeFiApp.getInstance().App().startActivity(intent);
	    	}
	    	catch(Throwable e){
	    		ErrorReportsMngr.errorReport(e);
	    	}
		}
		else if(wifiState == WeFiWiFiState.SEARCHING &&  !s_ssidForAPConnectedFromNotif.equals("")){
			//show a toast - could not connect to the AP
			StringBuilder failedToast = new StringBuilder(SingleWeFiApp.getInstance().App().getString (R.string.failToConnectToastNotif));	
			failedToast.append(s_ssidForAPConnectedFromNotif);
			
			SingleWeFiApp.toast(failedToast.toString(),true);
			s_ssidForAPConnectedFromNotif="";
		}
		// The save-credentials flag is updated before onChange so that getNotif passes this
		// state's value to the connected executor.
		setShowSaveCredNotif(state);
		onChange(state);
	}
	
	@Override
	public void onWiMaxtateChanged(WeFiExtendedState state) {
		onChange(state);
	}
	@Override
	public void onCellDataActivityChanged(WeFiExtendedState state) {
	}
	@Override
	public void onCellDataStateChanged(WeFiExtendedState state) {
		onChange(state);
	}
	@Override
	public void onCellPhoneTypeChanged(WeFiExtendedState state) {
	}
	@Override
	public void onCellTypeChanged(WeFiExtendedState state) {
	}
	@Override
	public void onCellServiceStateChanged(WeFiExtendedState state) {
	}	

	
	
	@Override
	public void onScreenStateChanged( WeFiExtendedState state) {
		onChange(state);
	}
	
	@Override 
	public void onFirstRunAfterCrash(WeFiExtendedState state){
		
	}
	@Override
	public void onMeasurement(WeFiExtendedState state, WeFiDataConnectionType measuredInterface) {}
 
	@Override
	public void onServerConnectResult(WeFiExtendedState state , boolean isSucceed) {
		onChange(state);
		
	}
	
	@Override
	public void onAirplaneModeChanged(WeFiExtendedState state) {
		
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
		
		
	}

	@Override
	public void onConnectedPeersResult(WeFiExtendedState state) {
		
		
	}

	@Override
	public void onLatencyMeasurementResult(WeFiExtendedState state,WeFiDataConnectionType connectionType) {
		
		
	}

	/**
	 * Update notifications use their own executors and not m_statesMap. UPI_MARKET points to
	 * Google Play, and any other importance points to a downloaded APK. They are shown with a null
	 * state.
	 */
	@Override
	public void onSoftwareUpdateReady(String fullPath, WeFiUpdateImportance importance, long version, String title, String description, int sizeInBytes)
	{
		if (importance == WeFiUpdateImportance.UPI_MARKET)
		{
			new SoftwareUpdateOnGooglePlay(fullPath).show(null);
		}
		else
		{
			new SoftwareUpdateAPKReady(fullPath).show(null);
		}
	}

	
	@Override
	public void onSettingsChange(WeFiExtendedState mState,
			SettingsProperties property, WeFiSettingsData data) {
		LOG.i("notification settings were changed");
		onChange(mState);
	}
	


	/**
	 * A UGM notification click marks the UGM as skipped, and opening the accounts screen cancels
	 * the save-credentials prompt. onChange runs afterwards even when the event type is null.
	 */
	@Override
	public void onStatisticEventSent( WeFiStatEventsITF statEvent, WeFiExtendedState state) {
		if (statEvent.getType() != null){
			switch(statEvent.getType()){
				case NOTIFICATION_CLICKED:			
					WeFiNotifClickType notifType = ((NotificationClickedEvent)statEvent).getNotifType();
					if  (notifType == WeFiNotifClickType.NCT_UGM){
						 m_ugmSkipped = true;
						 LOG.d("NotifMan.notifyNotificationSelected: UGM changed to true");
					}
					break;
				case ACTIVITY_OPENED:
					if (((ActivityOpenedEvent)statEvent).getActivityType() == WeFiActivityType.ACCOUNTS_SCREEN_ACTIVITY){
						LOG.i("Account screen was opened"); 
						m_ShowSaveCredNotif =false;
					}	
					break;

				default:
					LOG.w("NotifMan.onStatisticEventSent: no state found, default called");
					break;	
		
			}	
		}	
		
		onChange(state);
	}
	
	@Override
	public void onCommCacheDowloadStart() {
		
		
	}

	@Override
	public void onCommCacheAllDowloadComplete(WeANDSFCacheDownloadResult downloadResult) {
		
		
	}
	
	@Override
	public void onUGMUpdateFinished(WeFiExtendedState state) {
		
	}

	
	@Override
	public void CommCache_OnDowloadComplete(String downloadIdentifier, String downloadResultFilePath, String downloadResultURL) {
		

		
	}

	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
		
	}

	@Override
	public void onSearchResponse(List<WeANDSFSearchResponse> networks) {
		
	}

	
	@Override
	public void onGetWeFiTechState(String weFiTechState) {
		
	}

	@Override
	public void onGetSessions(String sessionsString) {
		
	}

	@Override
	public void onGetFileList(List<String> fileList) {
		
	}
	
	
	
	@Override
	public void onDataAvailableChanged(WeFiExtendedState state){
	}

	@Override
	public void onBatteryStateChanged( WeFiExtendedState state) {
		
	}
	
	
	/**
	 * Has three outcomes. NO_INTERNET with WISPR missing credentials on an OPN AP turns the flag
	 * on. INTERNET, NO_INTERNET and CHECKING_INTERNET otherwise leave the flag as it is. Every
	 * other wifi state counts as disconnected: the flag is cleared and the connected executor's
	 * popup-shown mark is reset. When no active AP is known, isOpn stays false.
	 */
	private void setShowSaveCredNotif(WeFiExtendedState newState){
		
		WeFiWiFiState wifi = newState.getWiFiState();
		WeFiInternetStatus inet = newState.getInetRes();
		boolean isOpn = false;
		WeFiAPInfo weFiApInfo = newState.getActiveAP();
		if (weFiApInfo != null)
        	isOpn = weFiApInfo.getIsOpn();
		
		if (wifi == WeFiWiFiState.NO_INTERNET && inet == WeFiInternetStatus.WF_WISPR_NO_CREDENTIALS && isOpn)
		{
			m_ShowSaveCredNotif = true;
			LOG.d("NotifMan.setShowSaveCredNotif: m_ShowSaveCredNotif set to true");
		}
		else if (wifi == WeFiWiFiState.INTERNET || wifi == WeFiWiFiState.NO_INTERNET || wifi == WeFiWiFiState.CHECKING_INTERNET)
		{
		}
		else // disconnected state
		{
			m_ShowSaveCredNotif = false;
			S_WIFI_CONNECTED_NOTIF.setPopUpHasBeenShown(false);
			LOG.d("NotifMan.setShowSaveCredNotif: m_ShowSaveCredNotif set to false");
		}
	}

	@Override
	public void onApAffinityChanged(WeFiExtendedState state, WeFiApAffinity newAffinity) {
		
	}
	
	@Override
	public void onAppTrafficMeasurement(WeFiExtendedState state) {
		
	}

	@Override
	public void onGetProfilesList(List<WeFiDetailedWiFiConf> profiles) {
		
	}
	
	@Override
	public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] changedProfiles) {
		
	}
}
