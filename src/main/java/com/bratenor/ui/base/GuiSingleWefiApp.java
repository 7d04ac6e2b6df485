/*
 * Connects the UI to the engine service through a WeFiTestLevelClient. init starts the engine
 * service, builds the GUI events handler, wraps it in an observer, initializes the client with the
 * key, and then publishes the client's setting changer and this object as the inherited
 * setting-changer and command fields. Nearly every command method forwards one call to the client.
 * Requests with no dedicated client method are sent as internal commands.
 * WeFiNotInitializedException and WeFiInvalidClientException are turned into a log line or an
 * error report instead of reaching the caller. getInstance re-runs client init whenever the state
 * is not OK, and subclasses can override the key and extra callback flags.
 */
package com.bratenor.ui.base;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.IAnalyticsPrefs;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.ers.IErrorReportsConfig;
import com.bratenor.infra.log.FlowLogger;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.client.IWeFiTestLevelObserver;
import com.bratenor.sdk.client.WeFiInvalidClientException;
import com.bratenor.sdk.client.WeFiNotInitializedException;
import com.bratenor.sdk.client.WeFiTestLevelClient;
import com.bratenor.sdk.client.WeFiTestLevelObserver;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.ui.base.event.GuiEventsHandler;

import java.util.List;

public class GuiSingleWefiApp extends SingleWeFiApp implements WeFiCmds {
	/**
	 * Created in init, and every command method, isInitialized and getInstance dereference it.
	 * Calling any of them before init runs throws NullPointerException.
	 */
	private WeFiTestLevelClient m_testClnt;
	/**
	 * Kept as a field so initClient can re-initialize the client with the same callback target
	 * that init used.
	 */
	private IWeFiTestLevelObserver m_testObsrvr;
	private GuiEventsHandler m_guiEventsHandler;
	protected final static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
	/**
	 * Static, so it can be registered before the app instance exists. Only one listener is held,
	 * and a later set replaces the earlier one.
	 */
	private static IGuiInitListener s_guiInitListener;
	
	/**
	 * Intent action used by showSpotsList. It can be replaced with setSpotlistActivityName.
	 */
	private String m_spotListActivityName = "android.settings.WIFI_SETTINGS";
	
	@Override
	protected void init(Context ctx) {
		// One catch of Throwable covers the whole sequence, so a failure at any step is only
		// logged. For example, if the client init throws, the setting changer and m_cmds are not
		// assigned here and the init listener is never called.
		try
		{
			super.init(ctx);
			startEngineService(false, ctx);
			m_guiEventsHandler = new GuiEventsHandler();
			m_guiEventsHandler.setAppParams(ctx, WeFiVersionManager.weFiVer());
			m_testObsrvr = new WeFiTestLevelObserver(m_guiEventsHandler);
	        m_testClnt = new WeFiTestLevelClient();
	        // Runs before m_testClnt.init, so any extra flags are already set on the client when
	        // init is called.
	        updateTestClientCallbackFlags();  // may be derived by some apps
	        m_testClnt.init(ctx, getKey(), m_testObsrvr);
			// Taken from the client only after init, so it refers to the client that was just
			// initialized.
			m_settingChanger = m_testClnt.settingChanger();
			m_cmds = this;
			FlowLogger.i("GuiSingleWefiApp init finished. ");
			// Applied after the init messages above have been logged, so those messages use the
			// level that was in effect before.
			LoggerWrapper.setMinLogLevel(3);
			// Reached only when every earlier step succeeded, so the listener means a completed
			// init, not just an attempted one.
			if (s_guiInitListener != null)
				s_guiInitListener.onGuiInitFinished();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			FlowLogger.e("GuiSingleWefiApp init failed. ", e);
		}
	}

    private void updateTestClientCallbackFlags ()
    {
        // A null result means no extra flags, and the client's callback flags are left untouched.
        Long extraFlags = getExtraCallbackFlags();
        if (extraFlags != null)
        {
            m_testClnt.updateCallbackFlags(extraFlags);
        }
    }

    /**
     * Hook for subclasses. The default null skips updateCallbackFlags entirely.
     */
    protected Long getExtraCallbackFlags() {
        return null;
    }

    @Override
	protected String getAppTag() {
		return "WeFiUI";
	}
	
	/**
	 * Read by both init and initClient, so an override applies to the first init and to every
	 * retry.
	 */
	protected String getKey(){
		return "YOUR_WEFI_SDK_KEY";
	}
	
	static public void setGuiInitListener(IGuiInitListener lstnr){
		s_guiInitListener = lstnr;
	}
		
	/**
	 * The cast assumes the base singleton is this class or a subclass; otherwise it throws
	 * ClassCastException. Each call checks the client state and may start another init, and it
	 * returns the instance whether or not that retry succeeds.
	 */
	static public GuiSingleWefiApp getInstance()
	{
		GuiSingleWefiApp retVal = (GuiSingleWefiApp)SingleWeFiApp.getInstance();
		if (!retVal.isInitialized())
			retVal.initClient();
		return retVal;
	}
	
	@Override
	public IAnalyticsPrefs getAnalyticsPrefs() {
		return new GuiAnalyticsPrefs();
	}
	
	public GuiEventsHandler getGuiEventsHandler(){
		return m_guiEventsHandler;
	}
	
	@Override
	public boolean isInitialized()
	{
		// True only for OK. Binding and in-progress states count as not initialized, so
		// getInstance calls initClient, which then leaves those states alone.
		return (WeANDSFResults.OK.equals(m_testClnt.getInitState()));
	}
	
	private void initClient()
	{
		WeANDSFResults initRes = null;
		try 
		{
			initRes = m_testClnt.getInitState();
			// The listed in-flight or finished states are skipped so that a bind is not started
			// twice. Any other result reaches the else branch, including a null from getInitState,
			// because OK.equals(null) is false.
			if(WeANDSFResults.OK.equals(initRes) ||  
					WeANDSFResults.BIND_REQUEST_IN_CLIENT_QUEUE.equals(initRes) ||
					WeANDSFResults.BIND_IN_PROGRESS.equals(initRes) ||
					WeANDSFResults.BINDING_SUCCESSFULL.equals(initRes) ||
					WeANDSFResults.INIT_IN_PROGRESS_ON_CLIENT.equals(initRes) ||
					WeANDSFResults.INIT_IN_PROGRESS_ON_SERVICE.equals(initRes))
			{
				//do nothing on these cases
			}
			else //We have to try and call init again
			{
				// Uses the App() context because the Context that was passed to init is not
				// stored.
				m_testClnt.init(App(), getKey(), m_testObsrvr);
			}
		} 
		catch (Throwable e) 
		{
			// initRes is still null here if getInitState itself threw.
			FlowLogger.e("GuiSingleWefiApp initClient failed. initRes=", initRes, ", Error=" ,e);
		}		
	}

	/**
	 * Like the other command wrappers, client exceptions are only logged, so the caller gets no
	 * sign that the call failed.
	 */
	public void unregister() {
		try {
			m_testClnt.Unregister();
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to unregister - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to unregister - WeFiInvalidClientException");
		}		
	}
	
	@Override
	public void quitWeFi() {
		try {
			m_testClnt.QuitWeFi();
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to quitWefi - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to quitWefi - WeFiInvalidClientException");
		}		
	}

	@Override
	public void ForceServerTalk() {
		try {
			m_testClnt.ForceServerTalk();
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to ForceServerTalk - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to ForceServerTalk - WeFiInvalidClientException");
		}
	}
	
	@Override
	public void ForceWisprLogin() {
		try {
			// The client has no dedicated method for this, so it is sent as an internal command,
			// like several requests below.
			m_testClnt.sendInternalCmds(WeFiInternalCmds.FORCE_WISPR_LOGIN);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to ForceWisprLogin - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to ForceWisprLogin - WeFiInvalidClientException");
		}		
	}
	@Override
	public void connect(WeFiAPInfo apInfo, String pswd, boolean isRequestedByUser) {
		
		// No password (null or empty, as the spot dialog sends for an open network) connects without one;
		// the client refuses an empty password.
		if(pswd == null || pswd.length() == 0)
		{
			try {
				m_testClnt.connect(apInfo);
			}catch (WeFiNotInitializedException e) {
				LOG.e("failed to connect - WeFiNotInitializedException");
			} catch (WeFiInvalidClientException e) {
				LOG.e("failed to connect - WeFiInvalidClientException");
			}
		}
		else
		{
			try {
				m_testClnt.connectWithPassword(apInfo,pswd);
			}catch (WeFiNotInitializedException e) {
				LOG.e("failed to connect - WeFiNotInitializedException");
			} catch (WeFiInvalidClientException e) {
				LOG.e("failed to connect - WeFiInvalidClientException");
			}
		}
	}
	@Override
	public void forgetAP(WeFiAPInfo apInfo) {
		
		try {
			m_testClnt.forgetAp(apInfo);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to forgetAP - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to forgetAP - WeFiInvalidClientException");
		}
	}

	@Override
	public IWefiSettingChanger getSettingChanger() {
		// Reads from the client on every call rather than returning the setting changer captured
		// during init.
		return m_testClnt.settingChanger();
	}

	@Override
	public void killWeFiProcess() {
		try {
			m_testClnt.killWeFiProcess();
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to killWeFiProcess - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to killWeFiProcess - WeFiInvalidClientException");
		}
	}

	@Override
	public void notifyNotificationCleared() {
		try {
			m_testClnt.sendInternalCmds(WeFiInternalCmds.NOTIFY_NOTIF_CLEARED);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to notifyNotificationCleared - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to notifyNotificationCleared - WeFiInvalidClientException");
		}
	}

	@Override
	/** This command is sent to the service to notify it that the app displayed the spoc message */
	public void notifySpocDisplayed() {
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.NOTIFY_SPOC_DISPLAYED);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to send internal cmd - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to send internal cmd - WeFiInvalidClientException");
		}
	}

	@Override
	public void refreshScan() {
		try {
			m_testClnt.scanRefresh();
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to refreshScan - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to refreshScan - WeFiInvalidClientException");
		}
	}

	@Override
	public void removeProfiles(RemoveProfilesType removeType) {
		try {
			m_testClnt.removeProfiles(removeType);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to removeProfiles - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to removeProfiles - WeFiInvalidClientException");
		}
	}

	@Override
	public void saveRealmCredentials(String realmId, String userName,
			String password) {
		try {
			m_testClnt.saveRealmCredentials(realmId, userName, password);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to saveRealmCredentials - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to saveRealmCredentials - WeFiInvalidClientException");
		}
	}

	@Override
	public void sendLogMail() {
		try {
			m_testClnt.sendLogMail();
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to sendLogMail - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to sendLogMail - WeFiInvalidClientException");
		}
	}

	@Override
	public void sendStatisticsEvent(WeFiStatEventsITF statEvent) {
		try {
			m_testClnt.SendStatisticsEvent(statEvent);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to sendStatisticsEvent - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to sendStatisticsEvent - WeFiInvalidClientException");
		}
	}

	@Override
	public void setAutoMode(boolean isAutoMode) {
		// The boolean chooses between two separate client calls. Both branches log failures with
		// the same message.
		if(isAutoMode)
		{
			try {
				m_testClnt.turnAutoModeOn();
			} catch (WeFiNotInitializedException e) {
				LOG.e("failed to setAutoMode - WeFiNotInitializedException");
			} catch (WeFiInvalidClientException e) {
				LOG.e("failed to setAutoMode - WeFiInvalidClientException");
			}
		}else
			try {
				m_testClnt.turnAutoModeOff();
			} catch (WeFiNotInitializedException e) {
				LOG.e("failed to setAutoMode - WeFiNotInitializedException");
			} catch (WeFiInvalidClientException e) {
				LOG.e("failed to setAutoMode - WeFiInvalidClientException");
			}
	}

	@Override
	public void setFilterScanList(List<WeFiAPInfo> aps)
	{
		try {
			m_testClnt.filterScanList(aps);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to setFilterScanList - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to setFilterScanList - WeFiInvalidClientException");
		}
	}

	@Override
	public void setWiFi(boolean isWifiOn) {
		// Same pattern as setAutoMode: true calls turnWiFiOn and false calls turnWiFiOff.
		if(isWifiOn)
		{
			try {
				m_testClnt.turnWiFiOn();
			} catch (WeFiNotInitializedException e) {
				LOG.e("failed to setWiFi - WeFiNotInitializedException");
			} catch (WeFiInvalidClientException e) {
				LOG.e("failed to setWiFi - WeFiInvalidClientException");
			}
		}else
			try {
				m_testClnt.turnWiFiOff();
			} catch (WeFiNotInitializedException e) {
				LOG.e("failed to setWiFi - WeFiNotInitializedException");
			} catch (WeFiInvalidClientException e) {
				LOG.e("failed to setWiFi - WeFiInvalidClientException");
			}
	}

	/**
	 * Opens whatever activity handles the configured action string. FLAG_ACTIVITY_NEW_TASK allows
	 * launching from a context that is not an Activity. Any exception, such as no activity
	 * handling the action, is dropped without logging.
	 */
	public void showSpotsList()
	{
		try {
			Intent notificationIntent = new Intent(getSpotlistActivityName());
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App().startActivity(notificationIntent);
		}catch( Exception e)
		{

		}

	}
	/** Set spot list activity name
	 * Default is android.settings.WIFI_SETTINGS
	 * @param spotListActivityName spot list activity name
	 */
	public void setSpotlistActivityName(String spotListActivityName) {
		m_spotListActivityName = spotListActivityName;
	}

	/** Get spot list activity name
	 */
	private String getSpotlistActivityName() {
		return m_spotListActivityName;
	}
	
	@Override
	public void requestRealmsList() {
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.REQUEST_REALM_LIST);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to send internal cmd - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to send internal cmd - WeFiInvalidClientException");
		}
	}

	@Override
	public void startForegroundService(Notification notification) 
	{
		// Always throws, so this class cannot start a foreground service. Stopping one is still
		// forwarded below as an internal command.
		throw new UnsupportedOperationException("Impossible to call startForegroundService from GuiSingleWefiApp");
		
	}


	@Override
	public void stopForegroundService() 
	{
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.STOP_FOREGROUND_SERVICE);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to stop Foreground Service - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to stop Foreground Service - WeFiInvalidClientException");
		}
	}

	@Override
	public void setDefaultNotifSettings() 
	{
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.SET_DEFAULT_NOTIF_SETTINGS);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to set default notif settings - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to set default notif settings - WeFiInvalidClientException");
		}		
	}

	@Override
	public void ugmVenueWebUpdate(WeFiExtendedState state,
			WeFiUgmDomain ugmDomain, int ugmType, Venue venue) 
	{
		try
		{
			// All four arguments go to the client unchanged, with no checks here.
			m_testClnt.ugmVenueWebUpdate(state, ugmDomain, ugmType, venue);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to ugmVenueWebUpdate - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to ugmVenueWebUpdate - WeFiInvalidClientException");
		}		
	}
	@Override
	public void requestLocation() 
	{
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.REQUEST_LOCATION);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to request location - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to request location - WeFiInvalidClientException");
		}		
	}

	@Override
	public IErrorReportsConfig getErrorReportsConfig() {
		return new GuiErrReportsConfig();
	}

	@Override
	public void resetAppSettings(boolean isQuitNeeded) {
		try
		{
			// Maps the settings reset onto the client's resetCache. The flag is passed through to
			// say whether a quit is needed.
			m_testClnt.resetCache(isQuitNeeded);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed to reset Cache - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed to reset Cache - WeFiInvalidClientException");
		}		
	}
	
	/**
	 * Not an interface override. Exceptions are only logged, and no result is returned here.
	 */
	public void searchNetworksInVicinity(WeANDSFSearchFilter searchRequest) {
		try
		{
			m_testClnt.searchNetworksInVicinity(searchRequest);
		} catch (WeFiNotInitializedException e) {
			LOG.e("failed searchNetworksInVicinity - WeFiNotInitializedException");
		} catch (WeFiInvalidClientException e) {
			LOG.e("failed searchNetworksInVicinity - WeFiInvalidClientException");
		}		
	}

	/**
	 * Despite the get prefix, nothing is returned; this only sends a request. From here to the end
	 * of the class, client exceptions go to the error report manager instead of the log.
	 */
	public void getWeFiTechState() {
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.GET_WEFI_TECH_STATE);
		} catch (WeFiNotInitializedException e) {
			ErrorReportsMngr.errorReport(e);
		} catch (WeFiInvalidClientException e) {
			ErrorReportsMngr.errorReport(e);
		}	
		
	}

	public void getSessionsList() {
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.GET_SESSIONS);
		} catch (WeFiNotInitializedException e) {
			ErrorReportsMngr.errorReport(e);
		} catch (WeFiInvalidClientException e) {
			ErrorReportsMngr.errorReport(e);
		}				
	}

	public void getFileList() {
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.GET_FILE_LIST);
		} catch (WeFiNotInitializedException e) {
			ErrorReportsMngr.errorReport(e);
		} catch (WeFiInvalidClientException e) {
			ErrorReportsMngr.errorReport(e);
		}				
	}

	/**
	 * The file name is passed to the client unchanged, with no null or path check here.
	 */
	public void openFile(String fileName) {
		try
		{
			m_testClnt.openFile(fileName);
		} catch (WeFiNotInitializedException e) {
			ErrorReportsMngr.errorReport(e);
		} catch (WeFiInvalidClientException e) {
			ErrorReportsMngr.errorReport(e);
		}	
		
	}

	public void sendAllErrors() {
		try
		{
			m_testClnt.sendAllErrors();
		} catch (WeFiNotInitializedException e) {
			ErrorReportsMngr.errorReport(e);
		} catch (WeFiInvalidClientException e) {
			ErrorReportsMngr.errorReport(e);
		}	
	}

	/**
	 * Passes the location straight to the client. Failures are reported through ErrorReportsMngr,
	 * like the other methods in this last group.
	 */
	public void setMockCellLocation(WeFiLocation location) {
		try
		{
			m_testClnt.setMockCellLocation(location);
		} catch (WeFiNotInitializedException e) {
			ErrorReportsMngr.errorReport(e);
		} catch (WeFiInvalidClientException e) {
			ErrorReportsMngr.errorReport(e);
		}	
		
	}

	public void getProfileList() {
		try
		{
			m_testClnt.sendInternalCmds(WeFiInternalCmds.GET_PROFILE_LIST);
		} catch (WeFiNotInitializedException e) {
			ErrorReportsMngr.errorReport(e);
		} catch (WeFiInvalidClientException e) {
			ErrorReportsMngr.errorReport(e);
		}			
	}
}
