package com.bratenor.logger;

/**
 * Keeps WfLog's level gates in step with the logger factory.
 */
public class LogLevelChangeObserver implements LogLevelChangeObserverItf
{
    @Override
    public void OnLogLevelChange(int level, int monitorLevel)
    {
        WfLog.mLevel = level;
        WfLog.mMon = monitorLevel;
    }
}
