package com.bratenor.sdk.common;

parcelable WeANDSFCallingAppInfo;
