/*
 * Adds to the shared switch data the battery, cell network, operation mode and movement facts that
 * only switching on uses. It also adds ShouldSwitchOn, which takes lists of restriction and reason
 * objects.
 */
package com.bratenor.core.sys;

import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.sys.TDeviceOperationMode;

import java.util.ArrayList;

/**
 * What the Wi-Fi controller bases switching Wi-Fi on upon.
 */
public interface WfWiFiSwitchOnDataItf extends WfWiFiSwitchDataItf
{
	boolean ShouldSwitchOn(ArrayList<WfWiFiSwitchRestrictionItf> restrictions, ArrayList<WfWiFiSwitchReasonItf> reasons);

	int BatteryPercent();

	int MinBatteryPercent();

	TDeviceOperationMode DeviceOperationMode();

	TCellNetworkType CellNetworkType();

	boolean IsFarEnoughFromLastAutoWiFiOff();

	boolean IsStationaryLongEnough();
}
