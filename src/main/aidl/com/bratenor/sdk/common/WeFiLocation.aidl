package com.bratenor.sdk.common;

parcelable WeFiLocation;
