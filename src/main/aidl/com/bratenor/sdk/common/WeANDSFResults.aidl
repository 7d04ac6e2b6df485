package com.bratenor.sdk.common;

parcelable WeANDSFResults;
