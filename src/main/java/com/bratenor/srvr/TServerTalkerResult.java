package com.bratenor.srvr;

/**
 * Final result of the server talker, reported when it stops talking.
 */
public enum TServerTalkerResult
{
	STR_CANCELLED,
	STR_INTERNAL_ERROR,
}
