package com.bratenor.core.net.trfc;

/**
 * How a conversation with the server ended.
 */
public enum TServerTalkerCompletion
{
	STC_SUCCESS,
	STC_FAILURE,
}
