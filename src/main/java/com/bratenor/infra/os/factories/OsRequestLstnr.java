package com.bratenor.infra.os.factories;

import android.net.wifi.WifiConfiguration;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.hes.TEncMode;

public interface OsRequestLstnr 
{
	public void profilesReadDone();
	
	/**
	 * The only member that returns a value. The rest are one-way notifications.
	 */
	public boolean didProfilesChanged();
	
	void onWiFiProfilesChanged(WeFiApProfile[] apProfiles);
	
	public void disabledNetwork(String bssid);
	
	/**
	 * The password arrives as a plain String alongside the SSID, BSSID and EAP settings.
	 */
	public void onStartingConnect(String ssid, String bssid, TEncMode encMode, String pass, boolean hidden, WeFiAPInfo.EapConfig eapCfg);
	
	public void onProfileCreatedResult(boolean isSeccsess, String ssid, String bssid, WifiConfiguration wifiConfig, boolean isHidden);
	
	public void doNotIgnoreForeign();
	
	public void onDisableAllNetworksRequested();
}
