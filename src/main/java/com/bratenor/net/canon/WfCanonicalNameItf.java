package com.bratenor.net.canon;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

/**
 * A parsed canonical network name. A part left open ("*") is returned as null, which the OPN
 * picks treat as a wildcard.
 */
public interface WfCanonicalNameItf
{
    /**
     * null when the name parsed; otherwise why it did not, and the other getters return null.
     */
    String GetError();

    TCanonicalType GetType();

    Ssid GetSsid();

    Bssid GetBssid();

    Integer GetMcc();

    Integer GetMnc();

    Integer GetSid();

    Integer GetNid();
}
