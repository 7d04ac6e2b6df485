package com.bratenor.sdk.common;

parcelable WeFiAPInfo;
