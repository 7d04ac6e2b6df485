/*
 * Adds test and diagnostic operations to the low-level client and routes the matching engine
 * callbacks to the observer. Each request method keeps one callable per operation. It builds that
 * callable on first use, resets it with the new arguments on later calls, and passes it to
 * executeRemoteRequest. Most callables receive m_lowObsrvr cast to IWeFiTestLevelObserver, so
 * these methods need an observer of that type. The static flag set, which updateCallbackFlags can
 * widen, selects which callbacks are requested, and the notify overrides forward each one to
 * m_lowObsrvr.
 */
package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.CommCacheState;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.RemoveProfilesType;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;

public class WeFiTestLevelClient extends WeFiLowLevelClient {
	
	/**
	 * One cached callable per request kind. Each field stays null until its method first runs, and
	 * after that the same object is reused through reset.
	 */
	private RemoveProfilesCallable m_removeProfilesClbl = null;
	private ForgetApCallable m_forgetApClbl = null;
	private KillWeFiProcessCallable m_KillWeFiProcessClbl = null;
	private FilterWeFiScanListCallable m_filterWeFiScanListClbl = null;
	private ResetCacheCallable m_resetCacheClbl = null;
	private SaveCredentialsCallable m_saveCredentialsClbl = null;
	private SendLogFileCallable m_sendLogFileClbl= null;
	private internalCmdsCallable m_internalCmds = null;
	private UgmVenueWebUpdateCallable m_ugmWebUpdate = null;
	private SendStatisticsEventCallable m_statEvent = null;
	private OpenFileCallable m_openFileClbl = null;
	private SendAllErrorsCallable m_sendAllErrorsClbl = null;
	private SetMockCellLocationCallable m_setMockCellLocClbl = null;
	private SearchNetworksInVicinityCallable m_searchNetsInVicinityClbl = null;
	
	static {
		// Runs when the class loads. The superclass is initialized first, so this assignment
		// replaces whatever value WeFiLowLevelClient left in the shared static field.
		LowLevelCallbackFlags=initFlags();//all the low level flags + test level flags
	}

	
	/**
	 * Static, so this hides the base method rather than overriding it. The result is a bitwise OR
	 * of the base flags and nine test flags, so a bit that appears in both sets is simply kept
	 * once.
	 */
	protected static Long initFlags(){
		return(WeFiLowLevelClient.initFlags() | 
				WeFiCallbackBitFlags.onFilterScanList.getValue() |
				WeFiCallbackBitFlags.onServerStateChanged.getValue() |
				WeFiCallbackBitFlags.onCommCacheStateChanged.getValue() |
				WeFiCallbackBitFlags.onCommCacheFileDownloaded.getValue() |
				WeFiCallbackBitFlags.onRealmListUpdate.getValue() |
				WeFiCallbackBitFlags.onGetProfileListResponse.getValue() |
				WeFiCallbackBitFlags.onExtendedStateChanged.getValue() |
				WeFiCallbackBitFlags.onWeANDSFSearchResponse.getValue() |
				WeFiCallbackBitFlags.onGetFileListResponse.getValue()
				);
	}
	
	/**
	 * Returns the inherited m_clientSettingChanger field as it stands. Nothing is created here, so
	 * it can be null if the base class never set it.
	 */
	@Override
	public IWefiSettingChanger settingChanger(){
		return m_clientSettingChanger;
	}
	
	/**
	 * Shows the pattern every request method follows: lazily create the callable, otherwise reset
	 * it with this client, the observer and the new arguments, then execute it. Any exception from
	 * executeRemoteRequest propagates to the caller.
	 */
	public void removeProfiles(RemoveProfilesType removeType) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_removeProfilesClbl == null){
			// The cast to IWeFiTestLevelObserver throws ClassCastException if the registered
			// observer is only a low-level one.
			m_removeProfilesClbl = new RemoveProfilesCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr,removeType);
		}
		else {
			m_removeProfilesClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr,removeType);
		}
		executeRemoteRequest(m_removeProfilesClbl);
	}

	public void killWeFiProcess() throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_KillWeFiProcessClbl == null){
			m_KillWeFiProcessClbl = new KillWeFiProcessCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr);
		}
		else {
			m_KillWeFiProcessClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr);
		}
		executeRemoteRequest(m_KillWeFiProcessClbl);
	}

	public void resetCache(boolean isQuitNeeded) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_resetCacheClbl == null){
			m_resetCacheClbl = new ResetCacheCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr, isQuitNeeded);
		}
		else {
			m_resetCacheClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr , isQuitNeeded);
		}
		executeRemoteRequest(m_resetCacheClbl);
	}

	public void saveRealmCredentials(String realmId, String userName, String password) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_saveCredentialsClbl == null){
			m_saveCredentialsClbl = new SaveCredentialsCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr, realmId, userName, password);
		}
		else {
			m_saveCredentialsClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr , realmId, userName, password);
		}
		executeRemoteRequest(m_saveCredentialsClbl);
	}
	
	/**
	 * Unlike most requests here, this callable is given only the client and the command, not the
	 * observer.
	 */
	public void sendInternalCmds(WeFiInternalCmds cmd) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_internalCmds == null){
			m_internalCmds = new internalCmdsCallable(this,cmd);
		}
		else {
			m_internalCmds.reset(this,cmd);
		}
		executeRemoteRequest(m_internalCmds);
		
	}

	/**
	 * Takes no arguments and no observer, so reset only rebinds the callable to this client.
	 */
	public void sendLogMail() throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_sendLogFileClbl == null){
			m_sendLogFileClbl = new SendLogFileCallable(this);
		}
		else {
			m_sendLogFileClbl.reset(this);
		}
		executeRemoteRequest(m_sendLogFileClbl);
	}

	/**
	 * Starts the engine service directly through SingleWeFiApp instead of executeRemoteRequest. It
	 * therefore declares none of the client exceptions and does not touch any cached callable.
	 */
	public void runWefiWithoutEULA(Context appContext, String packageName) {
		SingleWeFiApp.startEngineService(true, appContext);
	}
	
	/**
	 * Sends an AP scan list to be filtered; the result is reported to the observer.
	 * 
	 * @param aps - scan result list to send
	 */
	public void filterScanList(List<WeFiAPInfo> aps) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_filterWeFiScanListClbl == null){
			m_filterWeFiScanListClbl = new FilterWeFiScanListCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr, aps);
		}
		else {
			m_filterWeFiScanListClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr,aps); 
		}
		executeRemoteRequest(m_filterWeFiScanListClbl);
	}

	public void forgetAp(WeFiAPInfo apInfo) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_forgetApClbl == null){
			m_forgetApClbl = new ForgetApCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr, apInfo);
		}
		else {
			m_forgetApClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr, apInfo);
		}
		executeRemoteRequest(m_forgetApClbl);
	}

	public void setMockCellLocation(WeFiLocation cellLoc) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_setMockCellLocClbl == null){
			m_setMockCellLocClbl = new SetMockCellLocationCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr, cellLoc);
		}
		else {
			m_setMockCellLocClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr, cellLoc);
		}
		executeRemoteRequest(m_setMockCellLocClbl);
	}

	public void openFile(String fileName) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_openFileClbl == null){
			m_openFileClbl = new OpenFileCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr, fileName);
		}
		else {
			m_openFileClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr, fileName);
		}
		executeRemoteRequest(m_openFileClbl);
	}

	public void sendAllErrors() throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_sendAllErrorsClbl == null){
			m_sendAllErrorsClbl = new SendAllErrorsCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr);
		}
		else {
			m_sendAllErrorsClbl.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr);
		}
		executeRemoteRequest(m_sendAllErrorsClbl);
	}

	public void ugmVenueWebUpdate(WeFiExtendedState state, WeFiUgmDomain ugmDomain, int ugmType, Venue venue) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_ugmWebUpdate == null){
			m_ugmWebUpdate = new UgmVenueWebUpdateCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr, state, ugmDomain, ugmType, venue);
		}
		else {
			m_ugmWebUpdate.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr, state, ugmDomain, ugmType, venue);
		}
		executeRemoteRequest(m_ugmWebUpdate);
	}

	public void SendStatisticsEvent(WeFiStatEventsITF statEvent) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_statEvent == null){
			m_statEvent = new SendStatisticsEventCallable(this,(IWeFiTestLevelObserver) m_lowObsrvr, statEvent);
		}
		else {
			m_statEvent.reset(this,(IWeFiTestLevelObserver) m_lowObsrvr, statEvent);
		}
		executeRemoteRequest(m_statEvent);
	}

	/**
	 * Like sendInternalCmds, the callable receives only the client and the filter. It is not given
	 * the observer.
	 */
	public void searchNetworksInVicinity(WeANDSFSearchFilter searchRequest) throws WeFiNotInitializedException, WeFiInvalidClientException {
		if (m_searchNetsInVicinityClbl == null){
			m_searchNetsInVicinityClbl = new SearchNetworksInVicinityCallable(this,searchRequest);
		}
		else {
			m_searchNetsInVicinityClbl.reset(this,searchRequest);
		}
		executeRemoteRequest(m_searchNetsInVicinityClbl);
	}
	// test level callbacks -- start -- //

	@Override
	protected void notifyOnServerStateChanged(WeFiExtendedState newState) {
		// Each test-level callback below passes its arguments unchanged to m_lowObsrvr.
		m_lowObsrvr.OnServerStateChanged(newState);
	}

	@Override
	protected void notifyOnCommCacheStateChanged(CommCacheState state) {
		m_lowObsrvr.OnCommCacheStateChanged(state);
	}

	@Override
	protected void notifyOnCommCacheFileDownloaded(String fileName, String fullPath, String httpResult) {
		m_lowObsrvr.OnCommCacheFileDownloaded(fileName, fullPath, httpResult);
	}

	@Override
	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList) {
		m_lowObsrvr.OnRealmListUpdate(realmList);
	}

	@Override
	protected void notifyOnExtendedStateChanged(WeFiExtendedState currState,
			WeFiSdkStateChangedEvents eventType) {
		// Forwards the event type along with the state, so the observer can decide which specific
		// change occurred.
		m_lowObsrvr.OnExtendedStateChanged(currState, eventType);
		
	}
	
	@Override
	protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> searchResponseList) {
		// This is the one place that checks the observer's type before casting. A plain low-level
		// observer silently drops search responses here, while the request methods cast without
		// checking.
		if (m_lowObsrvr instanceof IWeFiTestLevelObserver)
			((IWeFiTestLevelObserver) m_lowObsrvr).onSearchResponse(searchResponseList);
	}

	@Override
	protected void notifyOnGetWeFiTechStateResponse(String weFiTechState) {
		m_lowObsrvr.onGetWeFiTechState(weFiTechState);
	}

	@Override
	protected void notifyOnGetSessionsResponse(String sessions) {
		m_lowObsrvr.onGetSessions(sessions);
	}

	@Override
	protected void notifyOnGetFileListResponse(List<String> fileList) {
		m_lowObsrvr.onGetFileList(fileList);
	}
	
	@Override
	protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration profileList) {
		m_lowObsrvr.onGetprofileList(profileList);
	}
	// test level callbacks -- end -- //
	
	public void updateCallbackFlags(Long extraFlags){
		// Changes the static field, so every client instance is affected. Because it uses OR,
		// flags can only be added, never cleared. For example, adding a flag that is already set
		// leaves the value unchanged. A null extraFlags throws NullPointerException during
		// unboxing.
		LowLevelCallbackFlags=LowLevelCallbackFlags | extraFlags;
	}
}
