package com.bratenor.infra;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;

/**
 * A task for the scheduled executor of WeFiThreadPool. Subclasses implement onTimerRun; a throwable
 * is reported and does not cancel a fixed-rate schedule.
 */
public abstract class WeFiTimerTask implements Runnable {

    protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.INFRA);

    private final String m_name;
    private final boolean m_doLog;

    public WeFiTimerTask(String name) {
        this(name, true);
    }

    public WeFiTimerTask(String name, boolean doLog) {
        m_name = name;
        m_doLog = doLog;
    }

    public abstract void onTimerRun();

    @Override
    public void run() {
        if (m_doLog) {
            LOG.d("Timer task started: ", m_name);
        }
        try {
            onTimerRun();
        } catch (Throwable e) {
            ErrorReportsMngr.errorReport(e, "timerTask=", m_name);
        }
    }

    @Override
    public String toString() {
        return m_name;
    }
}
