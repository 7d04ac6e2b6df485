package com.bratenor.infra.log;

import android.util.Log;

import com.bratenor.base.BaseUtil;
import com.bratenor.base.LogChannel;
import com.bratenor.infra.PoolExecutor;
import com.bratenor.infra.ThreadActivityInfo;
import com.bratenor.infra.WeFiRunnable;
import com.bratenor.infra.WeFiUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;

import java.util.EnumMap;

/**
     * This class is responsible for making calls to log routine.
 */
public class LoggerWrapper implements LogChannel {
    private final LogSection m_logSection;
    private static Logger s_androidLogger;
    private static final EnumMap<LogSection, LoggerWrapper> s_logs = new EnumMap<LogSection, LoggerWrapper>(
            LogSection.class);

    static {
        // Installs a logcat-backed Logger when the class loads, so sections can log before the app
        // sets its tag. Each later setAppTag replaces it, and the new Logger resets the Logger
        // section to DEBUG.
        setAppTag("WeFiLog");
    }

    /**
     * LoggerWrapper Constructor
     *
     * @param logSection
     */
    private LoggerWrapper(LogSection logSection) {
        m_logSection = logSection;
    }

    /**
     * Write an error level line to log.
     *
     * @param reportToServer If true report error to server
     * @param params objects to print
     */
    public void e(boolean reportToServer, Object... params) {
        // The server report is sent whatever the log level. Params are concatenated with nulls
        // shown as "[null]". The local line below is still filtered.
        if (reportToServer) {
            StringBuilder errorLine = new StringBuilder();
            errorLine.append("Error reported to log: ");
            for (Object object : params) {
                if (object != null)
                    errorLine.append(object);
                else
                    errorLine.append("[null]");
            }

            Exception e = new Exception(errorLine.toString());
            ErrorReportsMngr.errorReport(e);
        }

        logLine(Log.ERROR, params);
    }

    /**
     * Write an error level line to log.
     *
     * @param params objects to print
     */
    @Override
    public void e(Object... params) {
        logLine(Log.ERROR, params);
    }

    /**
     * Write a warning level line to log.
     *
     * @param params objects to print
     */
    @Override
    public void w(Object... params) {
        logLine(Log.WARN, params);
    }

    /**
     * Write an info level line to log.
     *
     * @param params objects to print
     */
    @Override
    public void i(Object... params) {
        logLine(Log.INFO, params);
    }

    /**
     * Write an debug level line to log.
     *
     * @param params objects to print
     */
    @Override
    public void d(Object... params) {
        logLine(Log.DEBUG, params);
    }

    /**
     * Write a verbose level line to log.
     *
     * @param params objects to print
     */
    @Override
    public void v(Object... params) {
        logLine(Log.VERBOSE, params);
    }

    /**
     * Debug Stack: write a debug level line to log as well as stack trace of the calling method.
     *
     * @param params objects to print
     */
    @Override
    public void ds(Object... params) {
        // Checking here means the stack trace string is built only when the DEBUG line will be
        // written.
        if (Logger.isLevelAllowed(m_logSection, Log.DEBUG))
            d(params, WeFiUtil.getStackTraceStr(2));
    }

    /**
     * Actual log method that writes to log. Seperated in order to update engine core thread activity.
     *
     * @param level  Log level
     * @param params objects to print
     */
    public void logLine(int level, Object... params) {
        // if the method is called from engine core thread
        if (Thread.currentThread().getName() == PoolExecutor.ENGINE_CORE.name()) {
            // The activity timestamp is refreshed on every call from the engine core thread, even
            // when the line is then filtered out.
            ThreadActivityInfo tai = WeFiRunnable.getLastActivityInfo(PoolExecutor.ENGINE_CORE);
            tai.setLastActivityTime(System.currentTimeMillis());
        }

        // if the level is currently allowed in the Logger
        if (Logger.isLevelAllowed(m_logSection, level)) {
            // A failure while formatting or writing never reaches the caller. It falls back to a
            // direct logcat error under "WeFiLog".
            try {
                s_androidLogger.log(m_logSection, level, params);
            } catch (Exception e) {
                String message = Log.getStackTraceString(e);
                Log.e("WeFiLog", "Could not write line: " + BaseUtil.buildStr(params) + ", Exception:\n" + message);
            }
        }
    }

    /**
     * Set minimum log level by using Engine's Logger.setMinLogLevel
     *
     * @param minLevel Min log level to set
     */
    public static void setMinLogLevel(int minLevel) {
        Logger.setMinLogLevel(minLevel);
    }

    /**
     * Get minimum log level by using Engine's Logger.getMinLogLevel
     *
     * @return minimum Log level
     */
    public static int getMinLogLevel() {
        return Logger.getMinLogLevel();
    }

    /**
     * Each section gets one wrapper, created on first request and returned on every later call.
     */
    public static LoggerWrapper getLogger(LogSection logSection) {
        if (!s_logs.containsKey(logSection))
            s_logs.put(logSection, new LoggerWrapper(logSection));
        return s_logs.get(logSection);
    }

    public static LoggerWrapper getFileLogger(LogSection logSection) {
        // Always throws.
        throw new UnsupportedOperationException(
                "File logger is currently not supported");
    }

    /**
     * Set Android app log tag.
     *
     * @param appTag App's log tag
     */
    public static void setAppTag(String appTag) {
        s_androidLogger = new Logger(new AndroidLogger(appTag));
    }

    /**
     * Set Android app log tag and then define if currently use fild logger.
     *
     * @param appTag        App's log tag
     * @param useFileLogger true if current using file logger
     */

    public static void setAppTag(String appTag, boolean useFileLogger) {

        // Files: 2. Dump every 150 lines. Rotate at 2000 * 150 = 300000 lines, which is exactly
        // the 2000th dump.
        s_androidLogger = new Logger(new ZipedFileLogger(appTag, 2, 150, (2000 * 150), useFileLogger));
    }

    /**
     * Set file logger
     *
     * @param useFileLogger true if logger should use file logging
     */

    public void setFileLogger(boolean useFileLogger) {
        // Acts on the shared static logger, so it affects every section, not only this wrapper's.
        s_androidLogger.setFileLogger(useFileLogger);
    }
}
