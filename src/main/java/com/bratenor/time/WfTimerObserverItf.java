package com.bratenor.time;

import com.bratenor.lang.WfUnknownItf;

public interface WfTimerObserverItf
{
    void Timer_OnTime(WfUnknownItf context);
}
