package com.bratenor.sdk.common;

parcelable WeANDSFSearchResponse;
