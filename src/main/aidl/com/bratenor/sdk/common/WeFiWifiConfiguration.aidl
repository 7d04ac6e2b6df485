package com.bratenor.sdk.common;

parcelable WeFiWifiConfiguration;
