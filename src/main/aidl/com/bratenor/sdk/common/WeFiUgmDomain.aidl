package com.bratenor.sdk.common;

parcelable WeFiUgmDomain;
