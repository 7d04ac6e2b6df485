package com.bratenor.qa.referrer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
