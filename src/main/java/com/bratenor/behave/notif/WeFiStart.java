/*
 * Holds the state captured when the client starts: the WiFi state, WiFi/cell/WiMAX traffic, the
 * connected AP's CNR, BSSID and SSID, the initial connection mode, whether cell or WiMAX was
 * already up, and the profile status. The constructor gives BaseNotif the EWeFiStart code and then
 * delegates to Set, so both paths store data the same way. The three Traffic fields are created
 * once and only refilled through SafeCopy. Their accessors build a new Traffic on each call, while
 * BSSID and SSID are duplicated on the way in but returned as stored.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.hes.TProfileStatus;

/**
 * WeFi start notification
 *
 */
public class WeFiStart extends BaseNotif {

	private TWiFiState mWiFiState= TWiFiState.EWiFiOff;
    /**
     * Created with the object and never reassigned, so Set can refill it in place on every call.
     */
    private Traffic mWifiTraffic = new Traffic();
    private long mCnr= 0;
    /**
     * Null when no AP is connected, because Set keeps a null argument as null.
     */
    private Bssid mBssid= null;
    private Ssid mSsid= null;
    private TConnMode mInitialMode= TConnMode.WCM_AUTOMATIC;
    private boolean mCellAlreadyConnected= false;
    private boolean mWimaxAlreadyConnected= false;
    private Traffic mCellTraffic = new Traffic();
    private Traffic mWimaxTraffic = new Traffic();
    private TProfileStatus mProfileStatus;

    /**
     * ctor
     */
    public WeFiStart(long localTimeMsSince1970,
    				 TWiFiState wifiState,
                     Traffic wifiTraffic,
    				 final long wifiConnectedCnr,
    				 final Bssid wifiConnectedBssid,
    				 final Ssid wifiConnectedSsid,
    				 TConnMode initialMode,
    				 boolean cellAlreadyConnected,
    				 boolean wimaxAlreadyConnected,
                     Traffic cellTraffic,
                     Traffic wimaxTraffic,
                     TProfileStatus profileStatus)
    {
    	super(TCode.EWeFiStart);

        this.mProfileStatus = profileStatus;
        this.Set(
                localTimeMsSince1970,
                wifiState,
                wifiTraffic,
                wifiConnectedCnr,
                wifiConnectedBssid,
                wifiConnectedSsid,
                initialMode,
                cellAlreadyConnected,
                wimaxAlreadyConnected,
                cellTraffic,
                wimaxTraffic,
                profileStatus);
    }


    /**
     * Sets the notification data; the traffic is copied, bssid and ssid are duplicated
     */
    public void Set(long localTimeMsSince1970,
    				 TWiFiState wifiState,
                     Traffic wifiTraffic,
    				 final long wifiConnectedCnr,
    				 final Bssid wifiConnectedBssid,
    				 final Ssid wifiConnectedSsid,
    				 TConnMode initialMode,
    				 boolean cellAlreadyConnected,
    				 boolean wimaxAlreadyConnected,
                     Traffic cellTraffic,
                     Traffic wimaxTraffic,
                     TProfileStatus profileStatus)
    {
    	// The base class takes the timestamp before any of this class's fields are written.
    	super.DoSet(localTimeMsSince1970);

    	this.mWiFiState= wifiState;
        this.mCnr= wifiConnectedCnr;
        this.mInitialMode= initialMode;
        this.mCellAlreadyConnected= cellAlreadyConnected;
        this.mWimaxAlreadyConnected= wimaxAlreadyConnected;
        this.mProfileStatus = profileStatus;

        // SafeCopy writes into the existing Traffic objects, so repeated Set calls reuse the same
        // three instances.
        this.mWifiTraffic.SafeCopy(wifiTraffic);
        this.mCellTraffic.SafeCopy(cellTraffic);
        this.mWimaxTraffic.SafeCopy(wimaxTraffic);

        
        // A null BSSID or SSID is stored as null rather than calling Duplicate on it, so callers
        // of the getters must expect null.
        if(wifiConnectedBssid== null)
        	this.mBssid= null;
        else
        	this.mBssid= wifiConnectedBssid.Duplicate();
        if(wifiConnectedSsid==null)
        	this.mSsid= null;
        else
        	this.mSsid= wifiConnectedSsid.Duplicate();
    }
    
    /**
     * @return wifi state
     */
    public TWiFiState WiFiState()
    {
    	return this.mWiFiState;
    }

    /**
     * @return true if the connection state is connected or connected externally
     */
    public boolean IsWiFiConnected()
    {
    	boolean isConnected;
    	
        // EWiFiConnectedExternally counts as connected just like EWiFiConnected. Every other
        // state, including the initial EWiFiOff, gives false.
        switch(this.mWiFiState)
        {
            case EWiFiConnected:
            case EWiFiConnectedExternally:
            	isConnected= true;
            	break;

            default:
            	isConnected= false;
        }
        return isConnected;
    }

    /**
     * @return wifi traffic
     */
    public final Traffic WiFiTraffic()
    {
        // A fresh Traffic is built from the stored one on each call, unlike the BSSID and SSID
        // getters, which return the stored reference.
        return new Traffic(this.mWifiTraffic);
    }

    /**
     * @return wifi connected CNR
     */
    public long WiFiConnectedCnr()
    {
    	return this.mCnr;
    }
    
    /**
     * @return wifi connected bssid
     */
    public Bssid WiFiConnectedBssid()
    {
    	return this.mBssid;
    }

    /**
     * @return wifi connected ssid
     */
    public Ssid WiFiConnectedSsid()
    {
    	return this.mSsid;
    }

    /**
     * @return true if cellular was already connected at WeFi start
     */
    public boolean CellAlreadyConnected()
    {
    	return this.mCellAlreadyConnected;
    }

    /**
     * @return true if wimax was already connected at WeFi start
     */
    public boolean WimaxAlreadyConnected()
    {
    	return this.mWimaxAlreadyConnected;
    }

    /**
     * @return cell traffic
     */
    public final Traffic CellTraffic()
    {
        return new Traffic(this.mCellTraffic);
    }

    /**
     * @return wimax traffic
     */
    public final Traffic WimaxTraffic()
    {
        return new Traffic(this.mWimaxTraffic);
    }

    /**
     * @return initial mode
     */
    public TConnMode  InitialMode()
    {
    	return this.mInitialMode;
    }

    /**
     * @return profile status
     */
    public TProfileStatus GetProfileStatus()
    {
    	return this.mProfileStatus;
    }
}
