package com.bratenor.conf;

/**
 * Type of a config value. A config file writes it as the letter before the slash: I, L or S.
 */
public enum TConfigValueType
{
	CVT_INT32,
	CVT_INT64,
	CVT_STRING,
}
