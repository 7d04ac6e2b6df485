package com.bratenor.logger;

public enum TCrashReportType
{
    CRT_EXCEPTION,
    CRT_DEVELOPER
}
