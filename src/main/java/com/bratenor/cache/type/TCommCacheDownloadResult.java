package com.bratenor.cache.type;

/**
 * Outcome of one community cache download round.
 */
public enum TCommCacheDownloadResult {
	CCDR_SUCCESS,
	CCDR_NO_UPDATE_REQUIRED,
	CCDR_BLOCKED_BY_TRAFFIC_REDUCTION,
	CCDR_GENERAL_FAILURE
}
