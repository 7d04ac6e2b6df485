package com.bratenor.logger;

/**
 * Creates the platform logger. The factory tells the observer when the log level changes.
 */
public interface LoggerFactoryItf
{
    LoggerItf CreateLogger(LogLevelChangeObserverItf observer);

    void ReleaseLogger(LoggerItf logger);
}
