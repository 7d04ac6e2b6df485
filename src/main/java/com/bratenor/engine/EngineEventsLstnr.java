package com.bratenor.engine;

import com.bratenor.cache.type.TCommCacheDownloadResult;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiUpdateImportance;
import com.bratenor.types.Bssid;

import java.util.ArrayList;

/**
 * An interface used to init the engine and its components and report their results
 */
public interface EngineEventsLstnr {

	/**
	 * Initializes this instance
	 * 
	 * @param owner
	 *            The engine context
	 */
	public abstract void init(EngineContext owner);

	/**
	 * Pairs with init(EngineContext).
	 */
	public abstract boolean isInitialized();

	/**
	 * reports backend initialization complete
	 */
	public abstract void onEngineInitComplete();

	/**
	 * Add a event listener.
	 * 
	 * @param lstnr
	 *            The event listener
	 */
	public abstract void add(WeFiEventsLstnr lstnr);

	/**
	 * Remove a event listener.
	 * 
	 * @param lstnr
	 *            The event listener
	 */
	public abstract void remove(WeFiEventsLstnr lstnr);

	/**
	 * indicate that the backend has finished to update the urg
	 */
	public abstract void onUGMUpdateFinished(boolean succeed);

	/**
	 * indicate that data of crash or not saved event is available
	 */
	public abstract void onFirstRunAfterCrash();

	/**
	 * indicate that the message queue has been emptied
	 */
	public abstract void onQuit();

	/**
	 * This event is sent when a new location is found
	 */
	public abstract void onNewLocationFound();

	/**
	 * This event is sent when a new OPN realm list is ready
	 */
	public abstract void onRealmListUpdate(ArrayList<WeFiOpnRealmInfo> list);

	/**
	 * Receives the profiles as an array argument.
	 */
	public abstract void onProfilesChanged(WeFiApProfile[] profiles);

	public abstract void onStatisticEventSent(WeFiStatEventsITF event);

	public abstract void onWeFiInitFailed(WeFiEventsInitFailedReason reason);

	/**
	 * This event is sent when there is a new measurement
	 * 
	 * @param measuredInterface
	 *            The interface that was measured (e.g WIFI / Cellular)
	 */
	public abstract void onMeasurement(WeFiDataConnectionType measuredInterface);

	/**
	 * This event is sent a latency measurement results are ready
	 * 
	 * @param ConType
	 *            The type of measurement (e.g WIFI / Cellular)
	 */
	public void onLatencyTestResult(WeFiDataConnectionType ConType);

	/**
	 * This event is sent a connected peers measurement results are ready
	 * 
	 */
	public void onConnectedPeersResult();

	/**
	 * WeFi settings were changed
	 * 
	 * @param props
	 *            The setting that was changed
	 * @param data
	 *            The new setting value
	 */
	public abstract void onSettingChanged(SettingsProperties props, WeFiSettingsData data);

	/**
	 * WeFi affinity was changed
	 * 
	 * @param affinity
	 *            The new affinity
	 */
	public abstract void onApAffinityChanged(WeFiApAffinity affinity);

	/**
	 * There is a new software update.
	 * 
	 * @param fullPath
	 *            The full path of the downloaded update file
	 * @param importance
	 *            The importance
	 * @param version
	 *            The version number
	 * @param title
	 *            The title
	 * @param description
	 *            The description
	 * @param sizeInBytes
	 *            The size in bytes
	 */
	public abstract void onSoftwareUpdateReady(String fullPath, WeFiUpdateImportance importance, long version, String title,
			String description, int sizeInBytes);

	/**
	 * There has been new connection to foreign ssid. (open or closed)
	 * 
	 * @param ssid
	 *            The ssid
	 * @param bssid
	 *            The bssid
	 */
	public abstract void onForeignConnectionAttemptDetected(String ssid, Bssid bssid);

	/**
	 * Called when a Wifi state has changed. The state can be DISCONNECTED or CONNECTED
	 */
	public abstract void onWiFiStateChanged();

	/**
	 * Called when a Wimax state has changed.
	 */
	public abstract void onWiMaxStateChanged();

	/**
	 * Called when the cellular service state has changed.
	 */
	public abstract void onCellServiceStateChanged();

	/**
	 * Called when any state connected to cellular data has changed. The state can be DISCONNECTED or CONNECTED
	 */
	public abstract void onCellDataStateChanged();

	/**
	 * Called when engine is available for one of the OPN realms.
	 */
	public abstract void onDataAvailableChanged();

	/**
	 * Called when server connection attempt is done
	 */

	public abstract void onServerConnectResult(boolean isSuccess);

	/**
	 * Called when server connection state has changed
	 */
	public abstract void onServerStateChanged();

	/**
	 * Called every time a scan result is received
	 */
	public abstract void onScanReceived();

	public abstract void onBatteryStateChanged();

	/**
	 * Called every time a screen state changes (off / on / locked)
	 */
	public abstract void onScreenStateChanged();

	/**
	 * Called every time an Airplane mode changes
	 */
	public abstract void onAirplaneModeChanged();

	/**
	 * Called when current engine connection mode changes.
	 */
	public abstract void onConnectionModeChanged();

	public abstract void onCellDataActivityChanged();

	/**
	 * Called every time a cellular cell has changed, either by changing SID, change of LAC or moving to a whole
	 * connecting state
	 */
	public abstract void onCellIdChanged();

	/**
	 * Called every time a cellular SID has changed
	 */
	public abstract void onCellSidChanged();

	/**
	 * Called every time a cellular LAC has changed
	 */
	public abstract void onCellLacChanged();

	/**
	 * Called every time the signal strength is changed.
	 */
	public abstract void onCellSignalStrengthChanged();

	/**
	 * Called when current cellular is changed to a different phone type
	 */
	public abstract void onCellPhoneTypeChanged();

	public abstract void onCellTypeChanged();

	public abstract void onAppTrafficMeasurement();

	public abstract void CommCache_OnDowloadComplete(String fileName, String fullPath, String httpResultStr);

	public abstract void onCommCacheDowloadStart();

	/**
	 * Takes a single TCommCacheDownloadResult, whereas CommCache_OnDowloadComplete takes a table,
	 * URL and location as strings.
	 */
	public abstract void onCommCacheAllDowloadComplete(TCommCacheDownloadResult result);

}
