/*
 * Stand-in for the old Google Analytics for Android tracker (com.google.android.apps.analytics),
 * which no repository serves. It keeps the session's page views and events in memory; dispatch
 * hands the waiting hits over (to the log) and empties the queue, as the real one sends them.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final String TAG = "AnalyticsStandIn";
    private static GoogleAnalyticsTracker s_instance;

    private String m_accountId;
    private final List<String> m_hits = new ArrayList<String>();

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (s_instance == null) {
            s_instance = new GoogleAnalyticsTracker();
        }
        return s_instance;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        m_accountId = accountId;
        m_hits.clear();
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        if (m_accountId == null) {
            throw new IllegalStateException("trackEvent before startNewSession");
        }
        m_hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized void trackPageView(String page) {
        if (m_accountId == null) {
            throw new IllegalStateException("trackPageView before startNewSession");
        }
        m_hits.add("page:" + page);
    }

    /**
     * Hands over the waiting hits; false when there was nothing to send or no session.
     */
    public synchronized boolean dispatch() {
        if (m_accountId == null || m_hits.isEmpty()) {
            return false;
        }
        for (String hit : m_hits) {
            Log.i(TAG, m_accountId + " " + hit);
        }
        m_hits.clear();
        return true;
    }

    public synchronized void stopSession() {
        m_accountId = null;
    }

}
