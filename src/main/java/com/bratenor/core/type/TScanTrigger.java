package com.bratenor.core.type;

/**
 * Why a scan was asked for.
 */
public enum TScanTrigger
{
	STR_GENERAL,
	STR_USER_MANUAL_REFRESH,
}
