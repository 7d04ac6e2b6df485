/*
 * Lists the low-level Wi-Fi calls that WeFiWiFiMgr forwards to the Android WifiManager, letting
 * callers work through this interface instead of the platform class. Connection info is returned
 * as the WiFiData interface, and the hotspot state as a TMobileHotspotState.
 */
package com.bratenor.infra.os.factories;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.bratenor.infra.wifi.WiFiData;
import com.bratenor.types.sys.TMobileHotspotState;

import java.util.List;

public interface WiFiCoreMethods
{
	int addNetwork(WifiConfiguration config);

	void disableNetwork(int netId);

	void disconnect();

	boolean enableNetwork(int networkId, boolean disableOthers);

	List<WifiConfiguration> getConfiguredNetworks();

	WiFiData getConnectionInfo();

	List<ScanResult> getScanResults();

	int getWifiState();

	boolean isWifiEnabled();

	boolean reconnect();

	boolean removeNetwork(int netId);

	boolean saveConfiguration();

	boolean setWifiEnabled(boolean enabled);

	boolean startScan();
	
	DhcpInfo getDhcpInfo();
	
	TMobileHotspotState getWiFiHotspotStatus();
}
