package com.bratenor.sdk.common;

parcelable CommCacheState;
