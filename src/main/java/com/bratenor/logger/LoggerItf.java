package com.bratenor.logger;

/**
 * The platform logger behind WfLog. Levels run from 1 (error) to 5 (noise).
 */
public interface LoggerItf
{
    void Trace(int level, String className, String msg);

    void Monitor(int level, String className, String msg);

    String GetStackTraceString(Throwable throwable);

    void CreateCrashReport(TCrashReportType crashType, String str, Throwable throwable, String moreDetails);
}
