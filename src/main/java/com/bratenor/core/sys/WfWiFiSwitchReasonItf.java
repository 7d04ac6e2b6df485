package com.bratenor.core.sys;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TWiFiSwitchReason;

/**
 * A reason to switch Wi-Fi on or off.
 */
public interface WfWiFiSwitchReasonItf extends WfUnknownItf
{
	public TWiFiSwitchReason Type();
}
