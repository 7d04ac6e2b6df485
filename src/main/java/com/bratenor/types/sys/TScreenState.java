package com.bratenor.types.sys;

public enum TScreenState
{
	SST_SCREEN_OFF,
	SST_SCREEN_ON,
}
