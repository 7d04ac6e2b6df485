/*
 * Two reason codes, with no data of their own, for Find Wi-Fi failures.
 */
package com.bratenor.cache.findwifi;

public enum TFindWifiExceptionReason {
    FWR_NO_FILES,
    FWR_ILLEGAL_SERACH
}
