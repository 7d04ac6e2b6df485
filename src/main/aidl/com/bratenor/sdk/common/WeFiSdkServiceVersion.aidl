package com.bratenor.sdk.common;

parcelable WeFiSdkServiceVersion;
