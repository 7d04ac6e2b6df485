package com.bratenor.lang;

/**
 * How WfStringUtils.NormalizeString maps the case of a string.
 */
public enum TStringNormalization {
	SN_NONE,
	SN_ALL_LOWERCASE,
	SN_ALL_UPPERCASE,
}
