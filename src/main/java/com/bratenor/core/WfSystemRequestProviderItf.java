package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.sys.TMobileHotspotState;

/**
 * Carries the core's requests to the platform: switching Wi-Fi and reading system state.
 */
public interface WfSystemRequestProviderItf extends WfUnknownItf
{
	public void SwitchWiFiOn(String reason);

	public void SwitchWiFiOff(String reason);

	public TMobileHotspotState GetMobileHotspotState();

	public WfWimaxItf GetWimaxData();
}
