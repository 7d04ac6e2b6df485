/*
 * Declares a time source: two clock readings, timer creation, polling-observer registration and
 * formatting a time value as text.
 */
package com.bratenor.time;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

public interface TimeFactoryItf extends WfUnknownItf
{
    long    GmtTime() ;
    long    LocalTime();
    
    long    AddTimePollingThreadObserver(WfTimePollingThreadObserverItf observer) ;
    
    WfTimerItf  CreateTimer() throws WfException ;
    
    String  TimeString(long time) ;
}
