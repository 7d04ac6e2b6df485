package com.bratenor.types.loc;

import com.bratenor.lang.WfUnknownItf;

/**
 * Register through WfLocationMgrItf.AddObserver. The timestamp comes first here, unlike the
 * SetLocation argument order.
 */
public interface WfLocationMgrObserverItf extends WfUnknownItf
{
    /**
    * Callback for every location report to a registered listener.
    * @param aLatitude [-90:90]: positive for N. hemisphere, negative for S.
    * @param aLongitude -[-180: 180]m positive for E. hemisphere, negative for W.
    * @param aAccuracyMeters 
    * @param aSource
    * @param aReportedInLocalTimeMs - timestamp by internal localtime.
    */
   void LocationMgr_OnLocationReportReceived( long aReportedInLocalTimeMs, double aLatitude, double aLongitude, int aAccuracyMeters, TLocationSource aSource );
}
