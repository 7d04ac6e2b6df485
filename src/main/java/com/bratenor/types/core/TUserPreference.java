/*
 * Three preference values for an access point; NaiveAccessPoint reports UPRF_NONE.
 */
package com.bratenor.types.core;

public enum TUserPreference
{
    UPRF_NONE,
    UPRF_HOMESPOT,
    UPRF_BLACKLIST
}
