/*
 * Reasons a measurement failed, as passed to the bandwidth finder observer's
 * BandwidthFinder_OnFailure.
 */
package com.bratenor.net.util;

/**
 * Why a bandwidth measurement failed.
 */
public enum TBandwidthFailure
{
	BWF_BAD_URL,
	BWF_CANNOT_RESOLVE_HOST,
	BWF_CONNECTION_CLOSED_BY_PEER,
	BWF_CONNECTION_REFUSED,
	BWF_UNKNOWN_ERROR,
	BWF_NOT_ENOUGH_DATA,
	BWF_TIMEOUT,
	BWF_URL_UNAVAILABLE,
	BWF_WRONG_CONN_TYPE,
}
