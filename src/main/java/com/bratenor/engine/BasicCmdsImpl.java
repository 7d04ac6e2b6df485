/*
 * Stands in for the engine's command interface while the engine is not initialized. isInitialized
 * reports false, and every other command logs an error with its arguments and a caller stack
 * trace, shows a debug toast and asks the application to start the engine service. No command is
 * carried out: requests are dropped, and methods with results return null, 0 or 0L, so callers
 * must allow for these values.
 */
package com.bratenor.engine;

import android.app.Notification;
import android.net.wifi.WifiConfiguration;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFWifiInfoRequest;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUgmDomain;

import java.util.List;

/**
 * Base implementation of the Service class used when WeFi service is not yet initialized.
 * All methods log an uninitialized service error and try to start the engine service.  
 */
public class BasicCmdsImpl implements ServiceCmds {
	
	
    /**
     * Prefix for the log messages and the debug toast; toString returns the same text without the
     * trailing space.
     */
    private static final String ENGINE_NOT_INIT_MSG  = "Engine not initialized! ";
	
	protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	
	@Override
	public String toString(){
		return "Engine not initialized!";
	}
	
	
	/**
	 * Appends the string from WeFiUtil.getStackTraceStr(2) to the prefix, so each log entry shows
	 * where the call came from.
	 */
	private String engineNotInitMsg(){
		
		return BaseUtil.buildStr(ENGINE_NOT_INIT_MSG,  WeFiUtil.getStackTraceStr(2));
	}
	
	/**
	 * Runs after every command except isInitialized: a debug toast, then a request to start the
	 * engine service with the application object taken from the singleton. Each call makes its own
	 * start request.
	 */
	private void commonActions(){
		SingleWeFiApp.debugToast(false, ENGINE_NOT_INIT_MSG);
		
		SingleWeFiApp.startEngineService(false, SingleWeFiApp.getInstance().App());
	}

	@Override
	public boolean isInitialized() {
		// by default - service is not initilized
		return false;
	}
	
	@Override
	public void setAutoMode(boolean isAuto) {
		LOG.e("setAutoMode: isAuto="+isAuto,", " , engineNotInitMsg());
		commonActions();
	}

	



	@Override
	public void connect(WeFiAPInfo ap, String pswd, boolean isRequestedByUser) {
	    // The AP and password are neither connected to nor kept; the request is lost, and the
	    // caller must issue it again once the engine runs.
	    LOG.e("connect: ap=",ap,", " , engineNotInitMsg());
	    commonActions();
	}

	@Override
	public void refreshScan() {
		LOG.e("refreshScan: ", engineNotInitMsg());
		commonActions();
	}

	@Override
	public void forgetAP(WeFiAPInfo apInfo) {
		LOG.e("forgetAP: apInfo=",apInfo,", " , engineNotInitMsg());
		commonActions();
	}

	@Override
	public void openFile(String fileName) {
		LOG.e("openFile: fileName=",fileName, ", ",  engineNotInitMsg());
		commonActions();
	}

	@Override
	public void setWiFi(boolean on) {
		LOG.e("setWiFi: on="+on, ", ", engineNotInitMsg());
		commonActions();
	}

	


	@Override
	public void quitWeFi() {
		LOG.e("quitWeFi: ", engineNotInitMsg());
		commonActions();
	}

	@Override
	public void saveRealmCredentials(String realmId, String userName, String password) {
		// Only the realm id and user name are logged, not the password; the credentials are not
		// stored.
		LOG.e("saveRealmCredentials: realmId=",realmId, ", userName=",userName,", ", engineNotInitMsg());
		commonActions();
	}

	/**
	 * Activate E-Mail sending (Android)
	 */
	public void sendLogMail() {
		LOG.e("sendLogMail: ", engineNotInitMsg());
		commonActions();
	}

	@Override
	public void removeProfiles(RemoveProfilesType removeType) {
		LOG.e("removeProfiles: ", engineNotInitMsg());
		commonActions();
	}

	@Override
	public void ForceWisprLogin() {
		LOG.e("ForceWisprLogin: ", engineNotInitMsg());
		commonActions();
	}

	@Override
	public void ForceServerTalk() {
		LOG.e("ForceServerTalk: ", engineNotInitMsg());
		commonActions();
	}
	/**
	 * get current policy id
	 */
	public int getPolicyId(){
		LOG.e("getPolicyId: ", engineNotInitMsg());
		commonActions();
		// Returns 0 without reading any policy.
		return 0;
	}
	



	@Override
	public void startForegroundService(Notification notification) {
		LOG.e("startForegroundService: ", engineNotInitMsg());
		commonActions();
		
	}

	@Override
	public void stopForegroundService() {
		LOG.e("stopForegroundService: ", engineNotInitMsg());
		commonActions();
		
	}

	@Override
	public void killWeFiProcess() {
		LOG.e("killWeFiProcess: ", engineNotInitMsg());
		commonActions();
		
	}

	@Override
	public void setProperty(SettingsProperties property,
			WeFiSettingsData newData) {
		LOG.e("setProperty: property=",property,", ", engineNotInitMsg());
		commonActions();		
	}

	@Override
	public void setFilterScanList(List<WeFiAPInfo> aps) {
		LOG.e("setFilterScanList: aps=", aps, engineNotInitMsg());
		commonActions();
		
	}
	
	@Override
	public IWefiSettingChanger getSettingChanger(){
		LOG.e("getSettingChanger", engineNotInitMsg());
		commonActions();
		// Returns null, so callers must check for it before using the setting changer.
		return null;
	}
	
	@Override
	public void sendStatisticsEvent(WeFiStatEventsITF statEvent){
		// The log prefix reads sendEvent, not the method name; the event is not sent.
		LOG.e("sendEvent: ", engineNotInitMsg());
		commonActions();		
	}
	
	@Override
	public void notifySpocDisplayed(){
	    LOG.e("notifySpocDisplayed: ", engineNotInitMsg());
	    commonActions();        
	}
	
	@Override
	public void notifyNotificationCleared(){
	    LOG.e("notifyNotificationCleared: ", engineNotInitMsg());
	    commonActions();        
	}

	@Override
	public void ugmVenueWebUpdate(WeFiExtendedState state,
			WeFiUgmDomain ugmDomain, int ugmType, Venue venue) {
		LOG.e("ugmVenueWebUpdate: ugmDomain="+ugmDomain,
						", ugmType="+ugmType,
						", venue=",venue,
						", ",engineNotInitMsg());
		commonActions();		
	}

	@Override
	public void requestRealmsList() {
		LOG.e("requestRealmsList: ", ", ", engineNotInitMsg());
		commonActions();
	}

	@Override
	public void setDefaultNotifSettings() {
	    LOG.e("setDefaultNotifSettings: ", ", ", engineNotInitMsg());
	    commonActions();
	}

	@Override
	public void requestLocation() {
		LOG.e("requestLocation: ", engineNotInitMsg());
		commonActions();
	}

	@Override
	public List<WeANDSFSearchResponse> findWifi(WeANDSFSearchFilter filter)
			throws Exception {
		// Although declared to throw Exception, this path logs and returns null instead of
		// throwing.
		LOG.e("findWifi: ",engineNotInitMsg());
		commonActions();
		
		return null;
	}

	@Override
	public List<WeANDSFNetworkInfo> prioritizeNetworks(
			List<WeANDSFNetworkInfo> networks) {
		LOG.e("prioritizeNetworks: ", engineNotInitMsg());
		commonActions();
		
		return null;
	}

	@Override
	public String getWeFiTechStateAsJson() {
		LOG.e("getWeFiTechStateAsJson: ", engineNotInitMsg());
		commonActions();
				
		return null;
	}

	@Override
	public String getMeasurementsAsJson() {
		LOG.e("getMeasurementsAsJson: ",engineNotInitMsg());
		commonActions();
		
		return null;
	}

	@Override
	public List<String> getFileList() {
		LOG.e("getFileList: ", engineNotInitMsg());
		commonActions();
		
		return null;
	}

	@Override
	public long updateCustomCounter(
			String apiKey, String counterName,
			WeANDSFCounterOperation oper, long countToAdd) {
		LOG.e("updateCustomCounter: ", engineNotInitMsg());
		commonActions();
		
		// Returns 0 and leaves the counter unchanged.
		return 0;
	}

	@Override
	public WeANDSFSearchResponse retrieveNetworkInfo(
			WeANDSFWifiInfoRequest wifiNetworkInfo) {
		LOG.e("retrieveNetworkInfo: ",engineNotInitMsg());
		commonActions();
		
		return null;
	}
	
	@Override
	public long getLastCacheUpdateTime(){
		LOG.e("getLastCacheUpdateTime: ", engineNotInitMsg());
		commonActions();
		// Returns 0L rather than an update time.
		return 0L;
		
	}

	@Override
	public void setMockCellLocation(WeFiLocation mockLoc) {
		LOG.e("setMockCellLocation: ", engineNotInitMsg());
		commonActions();
		
	}

    @Override
    public List<WifiConfiguration> getProfilesList() {
            LOG.e("getprofileList: ", engineNotInitMsg());
            commonActions();
            
            // Returns null rather than an empty list.
            return null;        
    }


}
