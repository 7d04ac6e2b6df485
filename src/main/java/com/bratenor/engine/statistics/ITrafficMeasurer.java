package com.bratenor.engine.statistics;

import com.bratenor.sdk.common.ApplicationTraffic;

/**
 * Measures the traffic of an application's uid for TrafficWatcher.
 */
public interface ITrafficMeasurer {

    void setTrafficMeasurementByUID(int uid, ApplicationTraffic processCurrTraffic);

    int getValidityCheckIntervalMillis();
}
