package com.bratenor.infra.location;

import com.bratenor.sdk.common.WeFiLocation;

/**
 * Told by WeFiLocationDetector of each location it detects.
 */
public interface LocationDetectedListener {

    void onLocationDetected(WeFiLocation loc);
}
