package com.bratenor.core.type;

/**
 * Which spots a reset of the tried flags touches: level one only, or all levels.
 */
public enum TApLevelFilter
{
	ALV_LEVEL_ONE_ONLY,
	ALV_ALL_LEVELS,
}
