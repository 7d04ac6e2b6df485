package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;

import wefi.cl.CaptiveReq;
import wefi.cl.LocationReq;
import wefi.cl.WispInfoReq;

/*
 *  Access point exposed internal functions
 */
public interface AccessPointInternalItf extends WfUnknownItf
{
	// Inquiry of connectivity report existence in AP
	public boolean HasFreshConnectivityReport();
    // Measured by this device
    public boolean IsAccessMeasuredLocally();
    
	// Return internal members - without creating a new item.
    public CaptiveReq GetCaptiveReq();
    /**
     * The no-create rule above applies to the WISPr and location members too.
     */
    public WispInfoReq GetWispInfoReq();
 
    public LocationReq GetLocationReq();
}
