/*
 * Holds one process-wide LoggerItf, built by a factory in SetLogger, and routes messages to it by
 * severity. Err through Noise forward to Trace only when the public static mLevel is at least
 * their number, 1 to 5. MonNormal forwards to Monitor only when mMon is at least 1000. Both
 * thresholds start at 0, which drops every message. Once a threshold is raised, SetLogger must run
 * before any passing call, since those calls use mLog without a null check. Stack-trace and
 * crash-report calls do check it and do nothing without a logger.
 */
package com.bratenor.logger;

public class WfLog {

    public static void SetLogger(LoggerFactoryItf loggerFact) {
        if (loggerFact == null) {
            throw new IllegalArgumentException();
        }
        // A new observer is made on every call and handed to the factory along with the request.
        LogLevelChangeObserverItf observerItf = new LogLevelChangeObserver();
        WfLog.mLog = loggerFact.CreateLogger(observerItf);
        // mLog is already assigned here, so a factory that returns null leaves mLog null and
        // GetLogger throwing.
        if (WfLog.mLog == null) {
            throw new IllegalArgumentException();
        }
    }

    public static LoggerItf GetLogger() {
        if (WfLog.mLog == null) {
            // Reached before SetLogger runs, or after Release has cleared the logger.
            throw new NullPointerException( "Logger factory is null");
        }
        return WfLog.mLog;
    }

    public static void Release(LoggerFactoryItf loggerFact) {
        if(WfLog.mLog != null) {
            // loggerFact is dereferenced only when a logger is held. After this, GetLogger throws
            // until SetLogger runs again.
            loggerFact.ReleaseLogger(WfLog.mLog);
            WfLog.mLog = null;
        }
    }

    public static void Err(String className, String msg) {
        // For example, mLevel 3 lets Err, Warn and Info through and drops Debug and Noise.
        if(WfLog.mLevel >= 1) {
            WfLog.mLog.Trace(1, className, msg);
        }
    }

    public static void Err(String className, StringBuilder bld) {
        // The builder is turned into a string before the level is checked, even when the message
        // is then dropped.
        WfLog.Err(className, bld.toString());
    }

    public static void Warn(String className, String msg) {
        if(WfLog.mLevel >= 2) {
            WfLog.mLog.Trace(2, className, msg);
        }
    }

    public static void Warn(String className, StringBuilder bld) {
        WfLog.Warn(className, bld.toString());
    }

    public static void Info(String className, String msg) {
        if(WfLog.mLevel >= 3) {
            WfLog.mLog.Trace(3, className, msg);
        }
    }

    public static void Info(String className, StringBuilder bld) {
        WfLog.Info(className, bld.toString());
    }

    public static void Debug(String className, String msg) {
        if(WfLog.mLevel >= 4) {
            WfLog.mLog.Trace(4, className, msg);
        }
    }

    public static void Debug(String className, StringBuilder bld) {
        WfLog.Debug(className, bld.toString());
    }

    public static void Noise(String className, String msg) {
        if(WfLog.mLevel >= 5) {
            WfLog.mLog.Trace(5, className, msg);
        }
    }

    public static void Noise(String className, StringBuilder bld) {
        WfLog.Noise(className, bld.toString());
    }

    public static void MonNormal(String className, String msg) {
        if(WfLog.mMon >= 1000) {
            WfLog.mLog.Monitor(1000, className, msg);
        }
    }

    public static void MonNormal(String className, StringBuilder bld) {
        WfLog.MonNormal(className, bld.toString());
    }

    public static String GetStackTraceString(Throwable throwable) {
        // Returns an empty string rather than failing when no logger is set.
        return null == WfLog.mLog ? "" : WfLog.mLog.GetStackTraceString(throwable);
    }

    public static void CreateCrashReport(TCrashReportType crashType, String str, Throwable throwable, String moreDetails) {
        if(null != WfLog.mLog) {
            WfLog.mLog.CreateCrashReport(crashType, str, throwable, moreDetails);
        }
    }

    private static LoggerItf mLog = null;
    /**
     * This field is public and mutable, so any caller can change which levels pass.
     */
    public static int mLevel = 0;
    public static int mMon = 0;

}
