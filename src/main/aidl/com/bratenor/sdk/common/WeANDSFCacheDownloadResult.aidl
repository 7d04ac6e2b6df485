package com.bratenor.sdk.common;

parcelable WeANDSFCacheDownloadResult;
