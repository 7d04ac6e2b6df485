/*
 * Callback interface through which the OS layer reports WiFi profile reads and changes, disabled
 * networks, connection starts, profile creation results and requests to disable all networks.
 */
package com.bratenor.infra.os.factories;

import android.net.wifi.WifiConfiguration;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.hes.TEncMode;

public interface OsRequestLstnr 
{
	public void profilesReadDone();
	
	public boolean didProfilesChanged();
	
	void onWiFiProfilesChanged(WeFiApProfile[] apProfiles);
	
	public void disabledNetwork(String ssid);
	
	/**
	 * Carries the full credentials of the connection being started, including passphrase and EAP
	 * settings.
	 */
	public void onStartingConnect(String ssid, String bssid, TEncMode encMode, String pass, boolean isUserRequest, WeFiAPInfo.EapConfig eapCfg);
	
	public void onProfileCreatedResult(boolean creationResult, String ssid, String bssid, WifiConfiguration wifiConfig, boolean isUserRequest);
	
	public void doNotIgnoreForeign();
	
	public void onDisableAllNetworksRequested();
}
