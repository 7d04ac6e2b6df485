package com.bratenor.types.sys;

public enum TScreenLock
{
	SLK_SCREEN_UNLOCKED,
	SLK_SCREEN_LOCKED,
}
