package com.bratenor.cache.type;

/**
 * Bit positions (the ordinals) of the change flags of a local AP cache item. The flags are stored
 * in the cache file, so the order must stay.
 */
public enum TLocalCacheBitShift {
	LCI_IS_CAPTIVE,
	LCI_CAPTIVE_LOGIN_TYPE,
	LCI_IS_WISPR,
	LCI_INTERNET_VERIFIED,
	LCI_CATEGORY,
	LCI_PAY_TYPE,
	LCI_SPOC_CLICKS
}
