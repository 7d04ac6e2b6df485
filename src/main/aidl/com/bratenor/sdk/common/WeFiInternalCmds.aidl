package com.bratenor.sdk.common;

parcelable WeFiInternalCmds;
