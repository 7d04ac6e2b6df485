package com.bratenor.cache.type;

/**
 * How a cache files manager loads its files.
 */
public enum TCacheLoadMode {
	CLM_SYNCHRONIC,
	CLM_ASYNCHRONIC
}
