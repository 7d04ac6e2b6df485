package com.bratenor.cache.type;

/**
 * Type of a PID file.
 */
public enum TPidFileType {
	PFT_PUBLIC_ENCRYPTED,
	PFT_QUALITY_ENCRYPTED,
	PFT_PROVISIONING,
	PFT_OPN,
	PFT_FIND_WIFI,
	/**
	 * PFT_UNKNOWN is declared last, so its ordinal is above every other type.
	 */
	PFT_UNKNOWN
}
