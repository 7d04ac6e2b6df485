package com.bratenor.types.sys;

public enum TPowerSupply
{
	PWS_DEVICE_BATTERY,
	PWS_EXTERNAL_SOURCE,
}
