/*
 * Carries a BSSID and a Wi-Fi state; the base class holds the log text and the ignore flag, and
 * the shorter constructors pass null text and false. equals and hashCode use only the BSSID and
 * the state, so events with different log text or ignore flags compare equal. Both methods handle
 * a null BSSID or state.
 */
package com.bratenor.engine;

import com.bratenor.infra.BroadcastExtraData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.types.Bssid;

/**
 * A Wi-Fi event resolved from a broadcast: the BSSID and the Wi-Fi state. Two events are equal when
 * both agree; the log line does not count.
 */
public class BroadcastWiFiData extends BroadcastExtraData {

    private Bssid m_bssid;
    private WiFiState m_wifiState;

    public BroadcastWiFiData(Bssid bssid, WiFiState wifiState) {
        this(bssid, wifiState, null, false);
    }

    public BroadcastWiFiData(Bssid bssid, WiFiState wifiState, String logInfo) {
        this(bssid, wifiState, logInfo, false);
    }

    public BroadcastWiFiData(Bssid bssid, WiFiState wifiState, String logInfo, boolean ignoreThisEvent) {
        super(logInfo, ignoreThisEvent);
        m_bssid = bssid;
        m_wifiState = wifiState;
    }

    public Bssid bssid() {
        return m_bssid;
    }

    public WiFiState wifiState() {
        return m_wifiState;
    }

    /**
     * The state is mutable: changing it on an instance held in a hash set or map changes its hash
     * code and loses it there.
     */
    public void setWifiState(WiFiState wifiState) {
        m_wifiState = wifiState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BroadcastWiFiData)) {
            return false;
        }
        BroadcastWiFiData other = (BroadcastWiFiData) o;
        return m_wifiState == other.m_wifiState
                && (m_bssid == null ? other.m_bssid == null : m_bssid.equals(other.m_bssid));
    }

    @Override
    public int hashCode() {
        return (m_wifiState == null ? 0 : m_wifiState.hashCode()) * 31 + (m_bssid == null ? 0 : m_bssid.hashCode());
    }

    @Override
    public String toString() {
        return "WiFiState=" + m_wifiState + ", bssid=" + m_bssid + ", " + logInfo();
    }
}
