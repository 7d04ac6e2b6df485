package com.bratenor.types.sys;

public enum TMobileHotspotState
{
	MHS_DEACTIVATED,
	MHS_ACTIVATED,
}
