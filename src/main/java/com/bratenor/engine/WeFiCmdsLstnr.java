package com.bratenor.engine;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiStatEventsITF;

/**
 * Commands from the UI to the engine: connection mode, quit, connect requests, rescans and
 * statistics events.
 */
public interface WeFiCmdsLstnr {
    /**
     * Informs of a new BaseConnectionMode.
     */
    public void onConnectionModeChanged(BaseConnectionMode oldMode, BaseConnectionMode newMode);

    /**
     * Allows the UI to change the connection mode
     */
    public void setNewConnectionMode(boolean connectionAutomaticCb);

    /**
     * Allows UI to tell the application it received a quit request
     */
    public void onWeFiQuit();

    /**
     * Allow the UI to instruct the app to proceed with connection to a given AP.
     */
    public void onConnectRequest(WeFiAPInfo ap, String origin, boolean uiStateWantsToScan);

    /**
     * Physically refresh of all scan results.
     */
    public void refreshScanByUser();
    
    /**
     * Forwards a statistics event from the UI to the engine.
     */
    public void sendStatisticsEvent(WeFiStatEventsITF event);

}
