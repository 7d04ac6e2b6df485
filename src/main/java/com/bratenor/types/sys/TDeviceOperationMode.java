package com.bratenor.types.sys;

public enum TDeviceOperationMode
{
	DOM_NORMAL_MODE,
	DOM_AIRPLANE_MODE,
}
