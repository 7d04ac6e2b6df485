package com.bratenor.core.type;

/**
 * Who placed a spot on the map.
 */
public enum TMappingOrigin
{
	MPO_NOT_MAPPED,
	MPO_MAPPED_BY_SERVER,
	MPO_MAPPED_BY_CLIENT,
}
