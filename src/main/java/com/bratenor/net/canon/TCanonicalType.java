package com.bratenor.net.canon;

/**
 * The kind of network a canonical name stands for.
 */
public enum TCanonicalType {
	CANON_WIFI,
	CANON_3GPP_GSM,
	CANON_3GPP2_CDMA,
	CANON_UNKNOWN
}
