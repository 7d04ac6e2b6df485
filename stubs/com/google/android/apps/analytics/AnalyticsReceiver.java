/*
 * Stand-in for the install-referrer receiver of the old Google Analytics for Android library
 * (com.google.android.apps.analytics), which no repository serves. It keeps the referrer of the
 * INSTALL_REFERRER broadcast, as the real one stores it for the tracker's campaign data.
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    private static String s_referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            s_referrer = intent.getStringExtra("referrer");
        }
    }
}
