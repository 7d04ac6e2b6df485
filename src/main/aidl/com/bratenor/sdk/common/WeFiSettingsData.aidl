package com.bratenor.sdk.common;

parcelable WeFiSettingsData;
