package com.bratenor.sdk.common;

parcelable WeANDSFNetworkInfo;
