/*
 * Notification for a WiFi signal-strength change: it stores the timestamp through BaseNotif and
 * keeps the RSSI in dBm exactly as given.
 */
package com.bratenor.behave.notif;

/**
 * WiFi RSSI changed notification
 *
 */
public class WifiRssiChanged extends BaseNotif {

	private int mRssi_dBm;
  
    /**
     * ctor
     */
    public WifiRssiChanged(long localTimeMsSince1970,
    					   int rssi_dBm)
    {
    	super(TCode.EWiFiRssiChanged);
    	
        this.Set(localTimeMsSince1970, rssi_dBm);
    }

    //
    // Implementation
    //

    private void Set(long localTimeMsSince1970,
			   		 int rssi_dBm)
    {
    	// The timestamp is stored before the RSSI; the fields are written only once, from the
    	// constructor.
    	super.DoSet(localTimeMsSince1970);
    	
        this.mRssi_dBm= rssi_dBm;
    }

    /**
     * @return current rssi_dBm
     */
    public int GetRssi_dBm()
    {
       return this.mRssi_dBm;
    }

}
