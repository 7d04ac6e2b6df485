/*
 * Declares the higher-level Wi-Fi operations: switching the radio, scanning, connecting with an
 * encryption mode, password and optional EAP settings, and reading the current connection. It also
 * covers creating, disabling and removing stored profiles. Further members deal with profile
 * tracking, a listener for OS requests, and the hotspot, DHCP and device MAC queries.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;

import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.types.sys.TMobileHotspotState;

import java.util.List;

public interface WiFiCommands {
	boolean turnOn();

	boolean turnOff();

	boolean scan();

	WiFiState getWiFiState();

	/**
	 * Overload of getWiFiState that takes a SupplicantState as input instead of having no
	 * argument.
	 */
	WiFiState getWiFiState(SupplicantState state);

	boolean isConnected();

	boolean isAssociated();

	boolean isOn();

	boolean readyToConnect();

	List<WifiConfiguration> getConfiguredNets();

	List<ScanResult> getScanResults();

	boolean connect(String ssid, String mac, TEncMode encMode, String password,boolean isUserRequest,WeFiAPInfo.EapConfig eapConfig);

	boolean removeProfile(String macAddr, String ssid, TEncMode encMode, boolean saveAPConf);

	void removeOldProfiles();

	void disableAllNetworksExceptCurrent();

	void disableAllNetworks();

	void enableAllNetworks();

	Bssid getConnectedBSSID();

	String getConnectedSSID();

	int getConnectedRssi();

	int getConnectedNetID();

	int getIp();

	SupplicantState getSupplicantState();

	TEncMode getConnectedEncMode();

	TProfileStatus getConnectedProfileStatus();

	TProfileStatus getProfileStatus(WifiConfiguration profile);
	
	TProfileStatus profileStatus(List<WifiConfiguration> configured, ScanResult spot);

	ScanResult resolveCurrentSpotByList(List<WifiConfiguration> configured);
	
	boolean isManuallyCreatedProfile(WifiConfiguration profile);

	void registerOsRequestLstnr(OsRequestLstnr lstnr);

	TEncMode getWifiConfigurationEncMode(WifiConfiguration wifiConfig);
	
	TEncMode getScanResultEncMode(ScanResult result);
	
	public void resetLastCreatedProfile();

	public boolean removeLastCreatedProfile(boolean saveConfigurationOnChange);

	public boolean removeAllNetworks(boolean includingEncryptedProfiles);
	
	/**
	 * Has the same parameter list as removeProfile above.
	 */
	public boolean removeWeFiProfile(String macAddr,String ssid,TEncMode encMode,boolean saveAPConf);
	
	void disableNetworkAndDisconnect();
	
	WifiConfiguration getActiveProfile(List<WifiConfiguration> confNets);

	void disableNetBySsid(String ssid);

	/**
	 * getWiFiHotspotStatus and getDhcpInfo repeat signatures from WiFiCoreMethods, so an
	 * implementation can forward them to a core manager such as WeFiWiFiMgr.
	 */
	public TMobileHotspotState getWiFiHotspotStatus();
		
	void initProfileTracking();
	
	DhcpInfo getDhcpInfo();
	
	String getDeviceMacAddress();
}
