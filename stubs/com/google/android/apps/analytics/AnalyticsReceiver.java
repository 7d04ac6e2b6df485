/*
 * Stand-in for the install-referrer receiver of the old Google Analytics for Android library
 * (com.google.android.apps.analytics), which no repository serves. AnalyticsManager hands it the
 * INSTALL_REFERRER broadcast; nothing in the app reads a referrer back, so it keeps none.
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
