/*
 * Callbacks for OS-level changes such as scans, Wi-Fi state and RSSI, screen and user presence,
 * cell, airplane mode, WiMAX, battery and Wi-Fi profile edits. Fifteen of the twenty methods
 * receive the current OSState. OSEventsDispatcher holds at most one implementation at a time.
 */
package com.bratenor.engine.os.events;

import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.Bssid;

public interface OSEventsLstnr
{
	public void onScanReceived() ;
	public void onForeignConnectionAttemptDetected(final String ssid, final Bssid n_bssid);
	/**
	 * OSEventsDispatcher forwards profile changes here only while this listener is registered.
	 */
	public void onWiFiProfilesChanged(final WeFiApProfile[] changedProfiles);
	public void onWiMaxStateChanged(final OSState osState);
	public void onUserPresentReceived();
	public void onScreenStateChanged(final OSState osState);
	public void onWiFiStateChanged(final OSState osState);
    public void onWiFiRssiChanged(); 
	public void onCidOrBsidChanged(final OSState osState);
	public void onLacOrNidChanged(final OSState osState);
	public void onAirplaneModeChanged(final OSState osState);
	public void onCellDataStateChanged(final OSState osState);
	public void onCellDataActivityChanged(final OSState osState);
	public void onDataAvailableChanged(final OSState osState);
	public void onCellPhoneTypeChanged(final OSState osState);
	public void onCellServiceStateChanged(final OSState osState);
	public void onCellSidChanged(final OSState osState);
	public void onCellSignalStrengthChanged(final OSState osState);
	public void onCellTypeChanged(final OSState osState);
	public void onBatteryStateChanged(final OSState osState);
}
