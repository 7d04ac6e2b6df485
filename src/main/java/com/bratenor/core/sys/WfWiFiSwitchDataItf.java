/*
 * Exposes, as plain getters, the settings, timers, device states and location facts that both the
 * switch-on and switch-off decisions read. The switch-on data interface extends it with the inputs
 * only switching on needs.
 */
package com.bratenor.core.sys;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.TConnMode;
import com.bratenor.types.sys.TMobileHotspotState;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;

/**
 * What the Wi-Fi controller bases both switching decisions on.
 */
public interface WfWiFiSwitchDataItf extends WfUnknownItf
{
	TConnMode ConnMode();

	boolean EnabledByCarrier();

	boolean EnabledByUser();

	/**
	 * Durations are returned as long millisecond counts, so values beyond the int range fit.
	 */
	long MillisSuspendEnabling();

	long MillisSinceUserDisable();

	boolean TriggerPluginEnabled();

	boolean TriggerWeFiStartEnabled();

	TPowerSupply PowerSupply();

	TScreenState ScreenState();

	TMobileHotspotState MobileHotspotState();

	WfWiFiLastSwitchItf GetLastSwitch();

	boolean HasFreshLocation();

	boolean IsFavoriteLocation();
}
