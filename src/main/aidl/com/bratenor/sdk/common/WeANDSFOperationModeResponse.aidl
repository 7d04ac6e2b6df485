package com.bratenor.sdk.common;

parcelable WeANDSFOperationModeResponse;
