/*
 * Read-only view of the tracked device state, returned by OSEventsDispatcher.getOsState from
 * OsContext and passed to most OSEventsLstnr callbacks.
 */
package com.bratenor.engine.os.events;

import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiBatteryInfo;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.types.Bssid;

public interface OSState
{
	public boolean screenIsOn();
	public WiFiState wifiState();
	public boolean wifiIsOn();
	public long lastScanArrivedTime();
	public WeFiWimaxInfo wimaxInfo();
	public Bssid activeBssid();
	public boolean airplaneMode();
	public boolean cellDataIsOff();
	public WeFiCellInfo cellInfo();
	public WeFiBatteryInfo batteryInfo();
}
