/*
 * Declares the test-level settings changer. It adds setters for SDK settings on top of the two
 * inherited from ILowSettingChanger. Every method declared here throws WeFiNotInitializedException
 * and WeFiInvalidClientException, so callers must handle both for each call. No range or unit
 * limits are declared for the int parameters; any bounds depend on the implementing class.
 */
package com.bratenor.sdk.client;

/**
 * Implementers must also supply setApproveOpenNetwork and changeClientMode from the parent
 * interface.
 */
public interface ITestSettingChanger extends ILowSettingChanger{
	
	/**
	 * Set the max number of profiles
	 * @param maxProfiles
	 * @throws WeFiNotInitializedException
	 * @throws WeFiInvalidClientException
	 */
	void ChangeMaxProfiles(int maxProfiles) throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	/**
	 * If debug toasts are enabled the SDK will show toast notifications of the current state
	 * @param isDebugToast
	 * @throws WeFiNotInitializedException
	 * @throws WeFiInvalidClientException
	 */
	void setEnableDebugToasts(boolean isDebugToast)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	/**
	 * Takes a boolean flag rather than a number, like the other boolean setters here.
	 */
	void setUseCPExternalStorage(boolean usesStorage)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	
	void setWfBehaviorFileAlmostFullPercent(int wfSwitchWiFiFileAlmostFullPercent)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	void setWfBehaviorFileMaxItems(int wfSwitchWiFiFileMaxItems)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	void setWfSwitchWiFiFavoriteLocation(boolean b)throws WeFiNotInitializedException, WeFiInvalidClientException;

	/**
	 * This and the other minute-, meter- and second-valued setters take plain ints. The interface
	 * states no units check or limit, so the implementation decides how zero or negative values
	 * are treated.
	 */
	void setWfSwitchWiFiOffSuspendMinutesAuto(int min_off_suspend_minutes_auto)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	void setWfSwitchWiFiOnSuspendMinutesAuto(int wfSwitchWiFiMinutesAfterOff)throws WeFiNotInitializedException, WeFiInvalidClientException;

	void setWfSwitchWiFiPluggedIn(boolean wfSwitchWiFiPluggedIn)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	void setWfSwitchWiFiSuspendMinutes(int suspend_minutes)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	void setWfWifiMetersFromAutoOff(int wfWifiMetersMinDistanceFromOff)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	/**
	 * The charging and not-charging battery setters are separate methods, so the two values can be
	 * set independently.
	 */
	void setWfWifiMinBatteryWhileCharging(int min_battery_while_charging)throws WeFiNotInitializedException, WeFiInvalidClientException;
			
	void setWfWifiMinBatteryWhileNotCharging(int min_battery_while_not_charging)throws WeFiNotInitializedException, WeFiInvalidClientException;
				
	void setWfWifiNotMovingMeters(int wfWifiNotMovingMeters)throws WeFiNotInitializedException, WeFiInvalidClientException;
	
	void setWfWifiNotMovingSeconds(int WfWifiNotMovingAfterSecondsStart)throws WeFiNotInitializedException, WeFiInvalidClientException;
		
	void setWfWifiSecondsAfterExhausted(int wfWifiMinSecondsFromExhausted)throws WeFiNotInitializedException, WeFiInvalidClientException;
		
}
