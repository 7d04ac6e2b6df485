package com.bratenor.net.canon;

public enum TCanonicalType
{
    CANON_WIFI,
    CANON_3GPP_GSM,
    CANON_3GPP2_CDMA
}
