/*
 * A read-only view of a Wi-Fi switch record: manual flag, location, elapsed and suspend
 * milliseconds.
 */
package com.bratenor.core.sys;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.loc.WfCoordinates;

public interface WfWiFiLastSwitchItf extends WfUnknownItf
{
	boolean WasManual();

	WfCoordinates Location();
	
	long MillisecondsSince();
	
	long SuspendMilliseconds();
}
