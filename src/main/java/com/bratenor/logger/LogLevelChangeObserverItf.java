package com.bratenor.logger;

public interface LogLevelChangeObserverItf
{
    void OnLogLevelChange(int level, int monitorLevel);
}
