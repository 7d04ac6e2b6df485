package com.bratenor.conf;

/**
 * The user's choice of connection filter: none, or the one that the server sets.
 * Stored in the config as "none" or "server".
 */
public enum TConnFilterUser
{
	CFU_NONE,
	CFU_SERVER,
}
