package com.bratenor.types.sys;

import com.bratenor.types.hes.TBatteryChargingState;

/**
 * Told by WfSystemStateMgr of each change of the device's state. The card states come with the
 * card's received and sent byte counters (-1 when switched off).
 */
public interface WfSystemStateMgrObserverItf
{
	void SystemStateMgr_OnNewDeviceOperatorMode(TDeviceOperationMode value);

	void SystemStateMgr_OnNewPowerSupply(TPowerSupply value);

	void SystemStateMgr_OnNewScreenState(TScreenState value);

	void SystemStateMgr_OnNewScreenLock(TScreenLock value);

	void SystemStateMgr_OnNewWiFiCardState(TWiFiCardState state, long rx, long tx);

	void SystemStateMgr_OnNewCellCardState(TCellCardState state, long rx, long tx);

	void SystemStateMgr_OnBatteryChargeRate(int percent);

	void SystemStateMgr_OnBatteryChargeState(TBatteryChargingState value);

	void SystemStateMgr_OnMobileHotspotState(TMobileHotspotState value);
}
