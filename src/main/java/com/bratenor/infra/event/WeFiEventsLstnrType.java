/*
 * Names the listener categories an event listener's getType reports.
 */
package com.bratenor.infra.event;

public enum WeFiEventsLstnrType
{
	GUI,
	
	SDK,

	CRASH_MNGR,

	NOTIF_MAN, 
	
	STATISTICS, 
	
	SOUND_MAN
}
