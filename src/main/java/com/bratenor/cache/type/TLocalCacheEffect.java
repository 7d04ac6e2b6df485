package com.bratenor.cache.type;

/**
 * Whether a change to an access point is to be kept in the local AP cache.
 */
public enum TLocalCacheEffect {
	ALC_AFFECTS,
	ALC_DOES_NOT_AFFECT
}
