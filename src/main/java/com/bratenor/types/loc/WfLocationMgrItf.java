package com.bratenor.types.loc;

import com.bratenor.lang.WfUnknownItf;

/**
 * Location manager interface, implemented by device specific code.
 */
public interface WfLocationMgrItf extends WfUnknownItf
{
    /**
     * Set the latest device location, with given attributes.
     * 
     * @param aLatitude -[-90: +90] degrees. Positive for N. hemisphere, negative for S.
     * @param aLongitude -[-180: +180] degrees. Positive for E. hemisphere, negative for W.
     * @param aAccuracyMeters 
     * @param aSource
     * @throws IllegalArgumentException on input parameters validation.
     */
    void SetLocation( double aLatitude, double aLongitude, int aAccuracyMeters, TLocationSource aSource ) throws IllegalArgumentException;
    
    /**
     * Add tracker to receive current-location updates.
     * @param aObserver - which is to be notified of obtained device location.
     */
    void AddObserver(WfLocationMgrObserverItf aObserver);

    /**
     * Remove given tracker which receives current-location updates.
     * @param aObserver - which is expected to be registered to receive location data.
     */
    void RemoveObserver(WfLocationMgrObserverItf aObserver);

    /**
     * 
     * @return true when a location was reported to this location manager.
     */
    boolean HasLocation();

    /**
     * 
     * @param aMaxAgeMs
     * @return true when a location no older than the given age was reported.
     */
    boolean HasFreshLocation( long aMaxAgeMs );

    /**
     * @return local time in ms since 1970 of the last location report.
     */
    long GetLastReportLocalTimeInMsSince1970();
    
    /**
     * 
     * @return accuracy specified in last Location report.
     */
    int GetAccuracyMeters();

    /**
     * 
     * @return source specified in last Location report.
     */
    TLocationSource GetSource();
    
    /**
     * @return registered last realtime location.
     * latitude: [ -90 thru 90]. Positive for N. hemisphere, negative for S. 
     */
    double GetLatitude();

    /**
     * 
     * @return registered last realtime location.
     * longitude: [-180 thru 180]. Positive for E. hemisphere, negative for W. 
     */
    double GetLongitude();
}
