/*
 * Three connection modes: automatic, manual and monitor mode.
 */
package com.bratenor.types;

public enum TConnMode
{
	WCM_AUTOMATIC,
	WCM_MANUAL,
	WCM_MONITOR_MODE,
}
