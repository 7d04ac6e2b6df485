package com.bratenor.infra.log;

import android.util.Log;

/**
 * Writes every line to logcat under the app's tag; it has no file logging.
 */
public class AndroidLogger extends BasicLogger {

    private final String m_tag;

    public AndroidLogger(String tag) {
        m_tag = tag;
    }

    @Override
    protected boolean init() {
        return true;
    }

    @Override
    public boolean initSucceeded() {
        return true;
    }

    @Override
    public void logLine(int priority, String line) {
        Log.println(priority, m_tag, line);
    }

    @Override
    public void setFileLogger(boolean useFileLogger) {
    }
}
