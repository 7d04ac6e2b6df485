package com.bratenor.types.loc;

public enum TLocationSource
{
	LSC_GPS,
	LSC_SOME_NETWORK,
}
