package com.bratenor.sdk.common;

parcelable Venue;
