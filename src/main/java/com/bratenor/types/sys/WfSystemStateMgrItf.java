package com.bratenor.types.sys;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TBatteryChargingState;

/**
 * This interface represents system state manager which is supposed to be implemented by device specific code.
 */
public interface WfSystemStateMgrItf extends WfUnknownItf
{
	/**
	 * Observers register here. Each card-state setter takes both a local-time and a system-time
	 * stamp for the report. The last-switch getters expose only local time.
	 */
	public void AddObserver(WfSystemStateMgrObserverItf aObserver);

	/**
	 * SetScreenState takes the lock state as well as the screen state, and SetScreenLock covers
	 * the lock alone. Mobile hotspot state has a getter but no setter in this interface, so it
	 * cannot be set through it. Battery percent and charging state are set by separate calls.
	 */
	public void RemoveObserver(WfSystemStateMgrObserverItf aObserver);
	
	/**
	 * Set current device Cellular card state.
	 */
    void SetCellCardState(TCellCardState aCellularCardState, long rx, long tx);

    // Get current device Cellular card state.
    TCellCardState GetCellCardState();
    
    /**
     * Set current device Wi-Fi card state.
     */
    void SetWiFiCardState(TWiFiCardState aWiFiCardState, long rx, long tx);
    
    /**
     * Get current device Wi-Fi card state.
	 */
    TWiFiCardState GetWiFiCardState();

    // set'ter for battery charge level in percent
    void SetBatteryChargePercent(int aBatteryChargePercent);

    // get'ter for battery charge level in percent
    int GetBatteryChargePercent();

    /**
     * set'ter for battery's charging state.
     * @param aBatteryChargingState
     */
    void SetBatteryCharge(TBatteryChargingState aBatteryChargingState );
    
    /**
     * get'ter for battery's charging state.
     * @return battery charging state.
     */
    TBatteryChargingState GetBatteryCharge();

    /**
     * set'ter for current power-supply state. 
     * @param aPowerSupply
     */
    void SetPowerSupply( TPowerSupply aPowerSupply );

    /**
     * get'ter for current power-supply state. 
     */
    TPowerSupply GetPowerSupply();

    /**
     * set'ter of screen state of the mobile device. 
     * @param aScreenState
     * @param aScreenLock
     */
    void SetScreenState(TScreenState aScreenState, TScreenLock aScreenLock);

    /**
     * get'ter of screen state of the mobile device.
     */
    TScreenState GetScreenState();

    /**
     * set'ter of screen locking state of the mobile device. 
     * @param aScreenLock
     */
    void SetScreenLock( TScreenLock aScreenLock );
    
    /**
     * get'ter of screen-locking state of the mobile device. 
     */
    TScreenLock GetScreenLock( );

    /**
     * get'ter of Mobile HotSpot state of the mobile device.
     */
    TMobileHotspotState GetMobileHotspotState( );
    
    /**
     * set'ter of operation mode (e.g. airplane mode) of the mobile device. 
     * @param aDeviceOperationMode
     */
    void SetDeviceOperationMode( TDeviceOperationMode aDeviceOperationMode );
    
    /**
     * get'ter of operation mode (e.g. airplane mode) of the mobile device. 
     */
    TDeviceOperationMode GetDeviceOperationMode();

    /* 
     * Return the local time of the last Wi-Fi switch ON or OFF.
     */
    long GetLastWifiSwitchLocalTime();

    /* 
     * Return the local time of the last screen switch ON or OFF.
     */
    long GetLastScreenSwitchLocalTime();
}
