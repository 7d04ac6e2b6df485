package com.bratenor.infra;

/**
 * What a receiver's getExtraData takes from a broadcast: a line for the log and whether the event
 * is to be ignored.
 */
public class BroadcastExtraData {

    private String m_logInfo;
    private boolean m_ignoreThisEvent;

    public BroadcastExtraData(String logInfo, boolean ignoreThisEvent) {
        m_logInfo = logInfo;
        m_ignoreThisEvent = ignoreThisEvent;
    }

    public boolean ignoreThisEvent() {
        return m_ignoreThisEvent;
    }

    public void ignoreThisEvent(boolean ignore) {
        m_ignoreThisEvent = ignore;
    }

    public String logInfo() {
        return m_logInfo;
    }

    public void setLogInfo(String logInfo) {
        m_logInfo = logInfo;
    }

    @Override
    public String toString() {
        return String.valueOf(m_logInfo);
    }
}
