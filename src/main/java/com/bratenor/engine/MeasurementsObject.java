/*
 * Holds five session arrays, one per connection kind, filled through setters. There are no
 * getters, so the values are reached only by code that reads the fields directly. A field never
 * set stays null.
 */
package com.bratenor.engine;

import wefi.cl.CellSession;
import wefi.cl.ConnSession;
import wefi.cl.NoConnSession;
import wefi.cl.WifiSession;
import wefi.cl.WimaxSession;

/**
 * The sessions of a behaviour report, written as JSON by Engine.getMeasurementsAsJson.
 */
public class MeasurementsObject {

    private WifiSession[] wifiSessions;
    private CellSession[] cellSessions;
    private WimaxSession[] wimaxSessions;
    private NoConnSession[] noConnectionSessions;
    private ConnSession[] otherConnSessions;

    /**
     * Stores the caller's array itself, so later changes to that array show here.
     */
    public void setWifiSessions(WifiSession[] sessions) {
        wifiSessions = sessions;
    }

    public void setCellSessions(CellSession[] sessions) {
        cellSessions = sessions;
    }

    public void setWimaxSessions(WimaxSession[] sessions) {
        wimaxSessions = sessions;
    }

    public void setNoConnectionSessions(NoConnSession[] sessions) {
        noConnectionSessions = sessions;
    }

    public void setOtherConnSessions(ConnSession[] sessions) {
        otherConnSessions = sessions;
    }
}
