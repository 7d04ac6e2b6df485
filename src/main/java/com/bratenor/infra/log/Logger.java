/*
 * Decides whether a line of a given section and level may be written, formats it and passes it to
 * a BasicLogger. The level thresholds are static and shared by all instances: a per-section map,
 * with a global minimum used for any section that has no entry. log() checks the threshold, builds
 * the text, adds a Warning or ERROR prefix, then adds a thread-name column and the section label
 * before handing the line to the external logger.
 */
package com.bratenor.infra.log;

import android.util.Log;

import com.bratenor.base.BaseUtil;
import com.bratenor.infra.TextUtil;
import com.bratenor.infra.WeFiOverridePrefsDefaults;

import java.util.EnumMap;

/**
     * This class is responsible to write logs using an external logger. It contains general configuration of logger.
 */
public class Logger {

    private static final int NORMAL_LOG_LINE_LENGTH = 100;
    /**
     * One builder shared by every instance, so it is only touched while holding the Logger.class
     * lock in log().
     */
    private static StringBuilder m_logMessageBuilder = new StringBuilder(
            NORMAL_LOG_LINE_LENGTH);
    /**
     * Global threshold for sections with no entry in the map.
     */
    private static int s_minLogLevel = WeFiOverridePrefsDefaults.getInstance().engine_getMinimumLogLevel();
    private static EnumMap<LogSection, Integer> m_logSectionLevels = new EnumMap<LogSection, Integer>(
            LogSection.class);
    // Initialised after the levels map: getting this logger may construct the first Logger,
    // whose constructor writes to the map.
    static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Logger);
    private final BasicLogger m_externalLogger;

    public Logger(BasicLogger externalLogger) {
        m_externalLogger = externalLogger;
        // Each new instance resets the Logger section to DEBUG, overwriting any level set for it
        // earlier.
        m_logSectionLevels.put(LogSection.Logger, Log.DEBUG);
    }

    public static void setMinLogLevel(int minLevel) {
        s_minLogLevel = minLevel;
    }

    public static int getMinLogLevel() {
        return s_minLogLevel;
    }

    public static void setSectionLevel(LogSection section, int level) {
        LOG.i("setSectionLevel: ", section, " = " + level);
        m_logSectionLevels.put(section, level);
    }

    /**
     * Falls back to the global minimum when the section has no entry, and logs the lookup at INFO
     * level.
     */
    public static int getSectionLevel(LogSection section) {
        Integer retVal = m_logSectionLevels.get(section);
        int retLog;
        if (retVal != null) {
            LOG.i("getSectionLevel: retuning true val ", section, " = ", retVal);
            retLog = (int) retVal;
        } else {
            LOG.i("getSectionLevel: retuning default val ", section, " = " + s_minLogLevel);
            retLog = s_minLogLevel;
        }
        return retLog;
    }

    /**
     * True only for sections given an explicit level. The Logger section counts as soon as any
     * instance exists.
     */
    public static boolean isLogLevelConfigured(LogSection section) {
        Integer retVal = m_logSectionLevels.get(section);
        return (retVal != null);
    }

    /**
     * Allowed when the level is at least the threshold. With Android's constants, a section set to
     * DEBUG (3) lets INFO (4) through and rejects VERBOSE (2).
     */
    public static boolean isLevelAllowed(LogSection section, int level) {
        Integer retVal = m_logSectionLevels.get(section);
        boolean allowed = true;
        if (retVal != null) {
            if (retVal > level)
                allowed = false;
        } else {
            if (s_minLogLevel > level)
                allowed = false;
        }
        return allowed;
    }

    public void log(LogSection section, int level, Object... params) {
        if (isLevelAllowed(section, level)) {
            // Built before the lock: a parameter's toString may wait on a lock whose holder logs.
            String text = BaseUtil.buildStr(params);
            synchronized (Logger.class) {
            // Clears what the previous caller left in the shared builder.
            TextUtil.empty(m_logMessageBuilder);
            switch (level) {
                case Log.WARN:
                    m_logMessageBuilder.append("Warning: ");
                    break;
                case Log.ERROR:
                    m_logMessageBuilder.append("ERROR: ");
                    break;
                default:
                    break;
            }
            m_logMessageBuilder.append(text);
            // The builder's contents are turned into a String while the lock is still held, before
            // another thread can clear it.
            centralLog(level, section, m_logMessageBuilder.toString());
            }
        }
    }

    /**
     * Thread names up to eleven characters are right-aligned inside the parentheses, so "main"
     * gives "(       main) ". Names of twelve characters or more are written whole, with no space
     * before the section label.
     */
    private String addLogSection(LogSection section, String logMessage) {
        String trdName = Thread.currentThread().getName();
        final int MAX_THREAD_NAME_LENGTH = 12;
        StringBuilder logSec;
        if (trdName.length() >= MAX_THREAD_NAME_LENGTH) {
            logSec = new StringBuilder("(");
            logSec.append(trdName);
            logSec.append(")");
        } else {
            logSec = new StringBuilder("(            ) ");
            logSec.replace(MAX_THREAD_NAME_LENGTH - trdName.length(), (MAX_THREAD_NAME_LENGTH + 1), trdName);
        }

        logSec.append(section.stringValue());
        logSec.append(":: ");
        logSec.append(logMessage);
        logSec.append("\n");
        return logSec.toString();
    }

    public void setFileLogger(boolean useFileLogger) {

        m_externalLogger.setFileLogger(useFileLogger);
    }

    /**
     * addLogSection reads the current thread's name, so it has to run on the thread that is
     * logging.
     */
    private synchronized void centralLog(int level, LogSection section,
                                         String logMessage) {
        String logLine = addLogSection(section, logMessage);

        // Passes the finished line, ending with a newline, on at the original level.
        m_externalLogger.logLine(level, logLine);
    }

}
