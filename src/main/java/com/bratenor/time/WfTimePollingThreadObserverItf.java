/*
 * Callback that receives a global time value from the time polling thread.
 */
package com.bratenor.time;

public interface WfTimePollingThreadObserverItf
{
    void TimePollingThread_OnPolling(long globalTime) ;
}
