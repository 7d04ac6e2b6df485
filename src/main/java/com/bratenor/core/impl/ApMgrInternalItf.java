package com.bratenor.core.impl;

import com.bratenor.core.ApMgrItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

import wefi.cl.AddressRes;
import wefi.cl.ApRes;
import wefi.cl.LocationRes;
import wefi.cl.PublicInfoRes;

/**
 * Access point manager interface with internal functions
 */
public interface ApMgrInternalItf extends ApMgrItf {
    /**
     * Retrieve collection of known access points, including shadowed ones
     */
    abstract public ArrayList<AccessPointItf> GetAccessPointsIncludingShadowed();

    /**
     * Return the internal interface of an access point
     */
    abstract public AccessPointInternalItf CastToInternal(AccessPointItf ap);

    /**
     * Returns true if there is an access point in scan list with the specified BSSID
     */
    abstract public boolean IsBssidInScan(Bssid bssid);

    /**
     * Is there any access point in the scan?
     *
     * @return whether there is any access point in the scan
     */
    abstract public boolean IsAnyAccessPointInScan();

    /**
     * Test function
     * Locate the access point in the collection and set its verified state
     *
     * @return True - if access point found, False otherwise
     */
    abstract public boolean SetVerifiedForTestsOnly(Bssid bssid, boolean verified);

    /**
     * Test function
     * Locate the access point in the collection and set its captive state
     *
     * @return True - if access point found, False otherwise
     */
    abstract public boolean SetCaptiveForTestsOnly(Bssid bssid, boolean verified);

    /**
     * Test function
     * Find the BSSID of the strongest access point
     */
    abstract public Bssid StrongestBssid();

    /**
     * Handle the access point topology response from the server
     */
    abstract public void HandleTopologyResponse(ArrayList<ApRes> topologiesResult)
            throws WfException;

    /**
     * Are we connected to an ad-hoc network?
     */
    abstract public boolean IsConnectedToAdHoc();

    /**
     * Handle the connect response
     */
    abstract public void OnConnectResponse(TConnType connType,
                                           long cnr,
                                           AddressRes address,
                                           PublicInfoRes publicInfo,
                                           LocationRes location);

    /**
     * Return true if at least one infrastructure access point has been seen
     */
    abstract public boolean AtLeastOneInfrastructureAccessPointSeen();

    /**
     * Does the Wi-Fi currently have an IP connection?
     */
    abstract public boolean HasWiFiIpConnection();
}
