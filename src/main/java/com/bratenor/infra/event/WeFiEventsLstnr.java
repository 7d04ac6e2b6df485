/*
 * Declares the callbacks a listener implements to receive Wi-Fi, WiMAX, cellular, server, device
 * and settings events, while getType reports which WeFiEventsLstnrType category the listener
 * belongs to. Most callbacks receive a WeFiExtendedState snapshot. Others carry lists, file names,
 * a JSON string or a download result from searches, cache downloads, session and profile queries.
 * Any implementation must provide every method, including those spelled as they stand here.
 */
package com.bratenor.infra.event;

import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;

import java.util.List;

public interface WeFiEventsLstnr
{
	/**
	 * The returned category is one of the WeFiEventsLstnrType values.
	 */
	public WeFiEventsLstnrType
		getType();		

	/**
	 * Carries both an enum reason and free text. NO_FAIL_REASON is the value for a reason that is
	 * not set.
	 */
	public void 
		initFailed(WeFiEventsInitFailedReason aReason, String aMsg);

	public void 
		init(WeFiExtendedState aState);	

	public void 
		onWiFiStateChanged(WeFiExtendedState aState);	

	/**
	 * Implementations must match this spelling exactly to override it.
	 */
	public void 
		onWiMaxtateChanged(WeFiExtendedState aState);	

	public void 
		onServerStateChanged(WeFiExtendedState aState);
	
	public void 
		onConnectionModeChanged(WeFiExtendedState aState);	

	public void 
		onDataAvailableChanged(WeFiExtendedState aState);	

	/**
	 * The connection type names the connection that the measurement applies to.
	 */
	public void 
		onMeasurement(WeFiExtendedState aState, WeFiDataConnectionType aType);

	/**
	 * Profiles arrive as an array, unlike the list-based callbacks further down.
	 */
	public void onProfilesChanged(WeFiExtendedState aState, WeFiApProfile[] profiles);

	public void 
		onNewLocationFoundEvent(
		WeFiExtendedState aState);
	
	public void 
		onCellIdChangedEvent(		
		WeFiExtendedState aState);
	
	public void 
		onCellSidChangedEvent(		
		WeFiExtendedState aState);

	public void 
		onCellLacChangedEvent(		
	    WeFiExtendedState aState);        

	public void 
		onCellServiceStateChanged(
	    WeFiExtendedState aState);        

	public void 
		onCellSignalStrengthChanged(
	    WeFiExtendedState aState);        
	
	public void 
		onCellPhoneTypeChanged(		
		WeFiExtendedState aState);                

	public void 
		onCellTypeChanged(		
		WeFiExtendedState aState);                

	public void 
		onCellDataStateChanged(		
		WeFiExtendedState aState);             

	public void 
		onCellDataActivityChanged(		
		WeFiExtendedState aState);            

	public void 
		onFirstRunAfterCrash(		
		WeFiExtendedState aState);            

	public void 
		onQuit(		
		WeFiExtendedState aState);
	
	/**
	 * Receives the state as a plain string rather than a WeFiExtendedState.
	 */
	public void 
		onGetWeFiTechState(		
		String aState);
	
	/**
	 * Pairs the statistics event that was sent with the state at the time.
	 */
	public void 
		onStatisticEventSent(							
		WeFiStatEventsITF aStatEventITF, 
		WeFiExtendedState aExSt);

	public void 
		onAppTrafficMeasurement(
		WeFiExtendedState aExSt
			);

	public void
		onAirplaneModeChanged(
		WeFiExtendedState aExSt
		);
	
	/**
	 * The connection type names the connection that the latency result applies to.
	 */
	public void
		onLatencyMeasurementResult(				
		WeFiExtendedState aExSt,
		WeFiDataConnectionType aDataType				
		);
	
	public void
		onUGMUpdateFinished(				
		WeFiExtendedState aExSt
				);

	public void
		onScanReceived(													
		WeFiExtendedState aExSt);	

	/**
	 * The boolean reports whether the connect attempt succeeded.
	 */
	public void 
		onServerConnectResult(
		WeFiExtendedState aExSt,
	    boolean aSuccesfull
		);
	
	/**
	 * Receives the domain, the requested file and the name of the cached copy; no state object is
	 * passed.
	 */
	public void 
		CommCache_OnDowloadComplete(						
		String aDomainName,
		String aFile, 
		String aCachedFileName);

	public void 
		onSearchResponse(
		List<WeANDSFSearchResponse> response);
	
	/**
	 * Sessions arrive as one JSON string, not parsed objects.
	 */
	public void
		onGetSessions(															
		String aJsonSessions);
	
	public void
		onGetProfilesList(
		List<WeFiDetailedWiFiConf> aList);
	
	public void
		onGetFileList(
		List<String> alst);

	public void
		onRealmListUpdate(
		List<WeFiOpnRealmInfo> aRealmList);	
	
	public void
		onApAffinityChanged(
		WeFiExtendedState aExSt,
		WeFiApAffinity aApAffinityNotification);
	
	/**
	 * Takes no arguments. onCommCacheAllDowloadComplete reports the combined result of the
	 * downloads.
	 */
	public void
		onCommCacheDowloadStart();
	
	public void
		onCommCacheAllDowloadComplete(
		WeANDSFCacheDownloadResult aDownloadCacheResult);
	
	public void
		onConnectedPeersResult(
		WeFiExtendedState aState);

    /**
     * Carries the current version, importance, size, release notes, file path and an int install
     * value for the ready update.
     */
    public void
        onSoftwareUpdateReady(
        String aCurrentVersion
        , WeFiUpdateImportance aImportance
        , long aSize
        , String aSoftwareUpdateNotes
        , String aSoftwareFilePath
        , int install);

    public void
    onBatteryStateChanged(
    WeFiExtendedState aExSt);

    /**
     * Receives the state snapshot, as onBatteryStateChanged does.
     */
    public void
    onScreenStateChanged(
    WeFiExtendedState aExSt);
    
    /**
     * inform about settings changed 
     */
    public void
    	onSettingsChange(
    	WeFiExtendedState aExSt,
    	SettingsProperties aChangedProperty,
    	WeFiSettingsData aData
    	);
}
