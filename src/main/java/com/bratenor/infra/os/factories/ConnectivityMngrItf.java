/*
 * Abstracts connectivity queries: all networks, one network chosen by the program's connection
 * type, the active network, the mobile-data switch and WiMAX info.
 */
package com.bratenor.infra.os.factories;

import android.net.NetworkInfo;

import com.bratenor.sdk.common.WeFiDataConnectionType;

public interface ConnectivityMngrItf {

	public NetworkInfo[] getAllNetworkInfo();
	
	NetworkInfo getNetworkInfo(WeFiDataConnectionType conType);
	
	public NetworkInfo getActiveNetworkInfo();
	
	public boolean getMobileDataEnabled();
	
	public NetworkInfo getWimaxNetworkInfo();
	
}
