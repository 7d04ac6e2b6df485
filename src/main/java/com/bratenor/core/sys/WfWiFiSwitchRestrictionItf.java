package com.bratenor.core.sys;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.sys.TWiFiSwitchRestriction;

/**
 * Something that forbids switching Wi-Fi on or off now.
 */
public interface WfWiFiSwitchRestrictionItf extends WfUnknownItf
{
	public TWiFiSwitchRestriction Type();
}
