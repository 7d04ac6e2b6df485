/*
 * Read-only view of the current Wi-Fi connection: BSSID, SSID, network id, IP, MAC, signal
 * strength, and supplicant and detailed state, implemented by WeFiWiFiData.
 */
package com.bratenor.infra.wifi;

import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;

public interface WiFiData
{
	String getBSSID();
	
	int getIpAddress();
	
	String getMacAddress();
	
	int getNetworkId();
	
	int getRssi();
	
	String getSSID();
	
	SupplicantState getSupplicantState();
	
	NetworkInfo.DetailedState getDetailedState();
}
