package com.bratenor.infra.wifi;

/**
 * The state of the device's Wi-Fi as the engine resolves it from the OS and supplicant states.
 */
public enum WiFiState {
    UNKNOWN,
    DISABLED,
    DISABLING,
    ENABLING,
    DISCONNECTED,
    DISCONNECTING,
    ASSOCIATING,
    OBTAINING_IPADDR,
    CONNECTED
}
