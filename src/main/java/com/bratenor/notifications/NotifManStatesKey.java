/*
 * Holds the four state values used to look up a notification executor: cell data state,
 * wake-up-wifi setting, most important wifi availability and wifi state. Equality and hashing use
 * exactly these four, so a key built from a live state matches the one an executor was registered
 * under. NotifMan reuses one instance and refills it with setKey before each lookup.
 */
package com.bratenor.notifications;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiWakeUpWiFi;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiAvailability;
import com.bratenor.sdk.common.WeFiWiFiState;

public class NotifManStatesKey{
	private WeFiCellDataState m_cellState;
	private WeFiWakeUpWiFi m_isWakeUPWifiOn;
	private WeFiWiFiAvailabilities m_wefiWiFiAvailabilities;
	private WeFiWiFiState m_wifiState;
	
	
	public NotifManStatesKey(){
		m_cellState=null;
		m_isWakeUPWifiOn=null;
		m_wefiWiFiAvailabilities =null;
		m_wifiState=null;
	}
	
	
	public NotifManStatesKey(WeFiExtendedState state){
		
		setKey(state);
		
	}
	/**
	 * The state must be non-null and must carry a wifi availability. Wake-up is ON when automatic
	 * wifi-on is enabled or the disabled-wakeup warning is turned off, so OFF occurs only when
	 * both are off.
	 */
	public void setKey(WeFiExtendedState state){
		WeFiWiFiAvailability wifiAval ;
		WeFiCellDataState cellState;
		cellState = state.getCellState();
		m_cellState=cellState;

		if (SingleWeFiApp.settingChanger().getWfAutomaticWiFiOnEnabled() || !SingleWeFiApp.settingChanger().getShowWakeupWifiDisabledNotif())
		{
			m_isWakeUPWifiOn = WeFiWakeUpWiFi.ON;
		}
		else
		{
			m_isWakeUPWifiOn = WeFiWakeUpWiFi.OFF; // wakeup WiFi is off - show wake up wifi warning
		}
		
		wifiAval = state.getWiFiAvailability();
		// The availability is reduced to its single most important value, so states that differ
		// only in lesser availabilities map to the same key.
		m_wefiWiFiAvailabilities = wifiAval.MostImportant();
		m_wifiState = state.getWiFiState() ;

	}
	
	public NotifManStatesKey(WeFiWiFiState wifiState, WeFiCellDataState cellState, WeFiWakeUpWiFi isWakeUPWifiOn, WeFiWiFiAvailabilities wiFiAvailabiliti ){
		this.m_cellState=cellState;
		this.m_isWakeUPWifiOn = isWakeUPWifiOn;
		this.m_wefiWiFiAvailabilities = wiFiAvailabiliti;
		this.m_wifiState = wifiState;
	}
	
	@Override
	public String toString(){
		return new String("Cell= "+this.m_cellState+",WakeUp=" +this.m_isWakeUPWifiOn+",WiFiAval= "
				+this.m_wefiWiFiAvailabilities+ ",WiFi= " +this.m_wifiState);
	}
	

	public WeFiWiFiState getWifiState() {
		return this.m_wifiState;
	}
	public WeFiCellDataState getCellState() {
		return this.m_cellState;
	}
	public WeFiWakeUpWiFi getIsWakeUPWifiOn() {
		return this.m_isWakeUPWifiOn;
	}
	public WeFiWiFiAvailabilities getWiFiAvailabiliti() {
		return this.m_wefiWiFiAvailabilities;
	}
	
	/**
	 * Packs the fields into bit ranges: wake-up at bit 0, cell from bit 1, availability from bit 3
	 * and wifi state from bit 6. For example, values 1, 1, 2 and 3 give 1 + 2 + 16 + 192 = 211.
	 * Combinations get distinct hashes only while each value fits its range. Any null field
	 * throws.
	 */
	@Override
	public int hashCode(){
		//the idea here is to have unique number for each combination
		int wakeUpwifi = this.m_isWakeUPWifiOn.getValue() ;
		int cellState =  this.m_cellState.getValue()<<1;
		int wiFiAvailabilities =  this.m_wefiWiFiAvailabilities.getValue()<<3;
		int wifiState =  this.m_wifiState.getValue()<<6;
		int hash = wifiState+wiFiAvailabilities+cellState+wakeUpwifi;
		
		return hash;
	}
	
	/**
	 * The argument is cast without a type check. The fields are compared by reference, and all
	 * four must match.
	 */
	@Override
	public boolean equals(Object toCheck){
		
		boolean equal =true;
		
		NotifManStatesKey  statesKey =  (NotifManStatesKey) toCheck;
		boolean wiFiAvailabilitiesMatch,cellStateMatch,wifiStateMatch,wakeUpMatch;
		
		wiFiAvailabilitiesMatch = m_wefiWiFiAvailabilities==statesKey.getWiFiAvailabiliti(); 
		cellStateMatch = m_cellState==statesKey.getCellState(); 
		wifiStateMatch = m_wifiState==statesKey.getWifiState(); 
		wakeUpMatch = this.m_isWakeUPWifiOn==statesKey.getIsWakeUPWifiOn(); 
		equal = wakeUpMatch && wiFiAvailabilitiesMatch && cellStateMatch && wifiStateMatch;
		
		return equal;
	}

}
