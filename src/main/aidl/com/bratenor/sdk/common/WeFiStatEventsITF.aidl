package com.bratenor.sdk.common;

parcelable WeFiStatEventsITF;
