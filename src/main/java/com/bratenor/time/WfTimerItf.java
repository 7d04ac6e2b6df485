package com.bratenor.time;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * One-shot timer from TimeFactoryItf.CreateTimer. The observer is called once, with the context
 * given to Start, when the time has passed, unless Cancel came first.
 */
public interface WfTimerItf extends WfUnknownItf
{
    void Start(long milliSeconds, WfTimerObserverItf observer, WfUnknownItf context) throws WfException;

    void Cancel();
}
