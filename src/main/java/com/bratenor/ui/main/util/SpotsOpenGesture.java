/*
 * Opens the main screen when the inherited gesture tracker fires executeAction, by broadcasting an
 * implicit intent for the action string with a "Caller" extra taken from GuiPrefs; onTouchResult
 * always reports TRUE to the tracker.
 */
package com.bratenor.ui.main.util;

import android.content.Context;
import android.content.Intent;

import com.bratenor.infra.OnTouchResults;
import com.bratenor.infra.WeFiGestureTracker;
import com.bratenor.ui.base.GuiPrefs;

public class SpotsOpenGesture extends WeFiGestureTracker {
    private Context m_ctx;

    public SpotsOpenGesture(Context ctx) {
        // Only the application context is kept, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, added below.
        m_ctx = ctx.getApplicationContext();
    }

    @Override
    public void executeAction() {
        LOG.d("openHomeActivity started");
        Intent homeActivityIntent = new Intent("com.bratenor.WEFI_MAIN");
        homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeActivityIntent.putExtra("Caller", GuiPrefs.getInstance().getHomeNextActivity());
        m_ctx.startActivity(homeActivityIntent);
    }

    @Override
    public OnTouchResults onTouchResult() {
        return OnTouchResults.TRUE;
    }

}
