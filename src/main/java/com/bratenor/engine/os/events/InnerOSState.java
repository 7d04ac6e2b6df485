/*
 * Mutable snapshot of device state behind the `OSState` interface: Wi-Fi state and active BSSID,
 * cell, wimax, screen, airplane mode, battery and last scan time. The fields are public so
 * receivers in this package can write them directly; for example, `MobileDataAvailableReceiver`
 * changes `m_cellInfo` in place. Readers use the accessors and two derived checks.
 */
package com.bratenor.engine.os.events;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiBatteryInfo;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiWimaxInfo;
import com.bratenor.types.Bssid;

class InnerOSState implements OSState {
	static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.OS);
	public Bssid m_activeBssid;
	public WiFiState m_wifiState;
	public WeFiCellInfo m_cellInfo;
	public WeFiWimaxInfo m_wimaxInfo;
	public boolean m_screenIsOn;
	public boolean m_airplaneMode;
	public WeFiBatteryInfo m_batteryInfo;
	public long m_lastScanArrivedTime; 

	@Override
	public Bssid activeBssid() {
		return m_activeBssid;
	}

	@Override
	public boolean screenIsOn() {
		return m_screenIsOn;
	}

	@Override
	public WiFiState wifiState() {
		return m_wifiState;
	}

	@Override
	public WeFiCellInfo cellInfo() {
		return m_cellInfo;
	}

	@Override
	public WeFiWimaxInfo wimaxInfo() {
		return m_wimaxInfo;
	}
	
	@Override
	public String toString(){
		// Only Wi-Fi, BSSID, screen, cell and wimax are printed; airplane mode, battery and last
		// scan time are left out.
		String str = BaseUtil.buildStr(
			"WiFi=",m_wifiState,"(",m_activeBssid,"),",
			"ScrnOn=",m_screenIsOn,",",
			"Cell:",m_cellInfo,
			"Wimax:",m_wimaxInfo
		);
		
		return str;
	}

	@Override
	public boolean airplaneMode() {
		return m_airplaneMode;
	}
	
	@Override
	public boolean cellDataIsOff() {
		// Any cell data state other than `CONNECTED` counts as off. This needs `m_cellInfo` to be
		// set, because it is dereferenced directly.
		return m_cellInfo.getCellDataState() != WeFiCellDataState.CONNECTED;
	}
	
	/**
	 * Wi-Fi counts as on for every state except `DISABLED`, `DISABLING`, `ENABLING` and `UNKNOWN`,
	 * so both `CONNECTED` and `DISCONNECTED` return true.
	 */
	@Override
	public boolean wifiIsOn() {
		//FIXME, is UNKNOWN ok?
		return wifiState() != WiFiState.DISABLED && wifiState() != WiFiState.DISABLING && wifiState() != WiFiState.ENABLING && wifiState() != WiFiState.UNKNOWN;
	}

	@Override
	public WeFiBatteryInfo batteryInfo() {
		return m_batteryInfo;
	}

	@Override
	public long lastScanArrivedTime() {
		return m_lastScanArrivedTime;
	}
}
