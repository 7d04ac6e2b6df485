/*
 * Declares the callbacks that deliver measurement results: latency per connection type, the start
 * and result of an internet test on an access point, and the connected peers.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiInternetStatus;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;

import java.util.ArrayList;

public interface WeFiMeasurementsLstnr {

    public void onLatencyTestResult(long latency, WeFiDataConnectionType conType);
    public void onInternetTestStart(AccessPointItf apItf);
    public void onInternetTestResults(AccessPointItf apitf, WeFiInternetStatus status);
    public void onConnectedPeersResult(boolean isMagfnAp, ArrayList<Bssid> peers);
}
