/*
 * Holds what is known about an access point's captive portal: the login, protocol and pay types,
 * an optional WISPr object, and a CaptiveReq report for the server that is built only when first
 * needed. Each SetLocallyMeasured method creates that report, and IsLocallyMeasuredAsCaptive
 * simply tests whether it exists; NullifyCaptiveReportToServer drops it along with the WISPr
 * report. SetWispr creates the WISPr object when the protocol becomes CPT_WISPR and drops it when
 * the protocol leaves that value, and every WISPr setter goes through it first. Duplicate copies
 * the enums, the WISPr object and the report fields into a new instance.
 */
package com.bratenor.core.impl;

import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.core.AccessPointWisprItf;
import com.bratenor.types.hes.TCaptiveLoginType;
import com.bratenor.types.hes.TCaptivePayType;
import com.bratenor.types.hes.TCaptiveProtocolType;

import wefi.cl.CaptiveReq;
import wefi.cl.WispInfoReq;

class AccessPointCaptive implements WfUnknownItf
{
    private TCaptiveLoginType mLoginType; 
    /**
     * The protocol type also decides whether mWispr is in use; IsWispr reads this field rather
     * than testing mWispr.
     */
    private TCaptiveProtocolType mProtocolType;
    private TCaptivePayType mPayType;
    /**
     * Null until SetWispr(true) runs, and set back to null when the protocol stops being
     * CPT_WISPR.
     */
    private AccessPointWispr mWispr;
    // Captive report to the server (the Wispr part is kept in mWispr)
    private CaptiveReq mReportToServer;

    public static AccessPointCaptive Create()
    {
        AccessPointCaptive self = new AccessPointCaptive();
        return self; 
    }
    private AccessPointCaptive()
    {
        mLoginType = TCaptiveLoginType.CLT_UNKNOWN;
        mProtocolType = TCaptiveProtocolType.CPT_UNKNOWN;
        mPayType = TCaptivePayType.PYT_UNKNOWN;
        mWispr = null;
        mReportToServer = null;
    }

    /**
     * Only creating the report matters here, because its existence is the captive flag; a report
     * that already exists keeps its contents.
     */
    public void SetLocallyMeasuredAsCaptive()
    {
        // Report an open AP as captive to server
        GetReportToServerOrCreateIt();
    }

    public boolean IsLocallyMeasuredAsCaptive()
    {
        return mReportToServer != null;
    }

    /**
     * Stores the login type both here and in the server report, creating the report (and so
     * marking the AP captive) if needed; the pay and protocol types in the report keep their
     * earlier values.
     */
    public void SetLocallyMeasuredCaptiveDetails(TCaptiveLoginType loginType, String redirectLinkDomain, String redirectLinkParam)
    {
        SetLoginType (loginType);
        CaptiveReq req = GetReportToServerOrCreateIt();

        // The report carries the enum as an int, converted through FromEnumToInt.
        req.setLoginType(loginType.FromEnumToInt());
        req.setRedirectlinkDomain(redirectLinkDomain);
        req.setRedirectlinkParam(redirectLinkParam);
    }
    public void SetLocallyMeasuredWisprDetails(String networkId,String locName,String loginUrl,String abortLoginUrl,
            TWisprProxyValues proxy,String logOffUrl)
    {
        // Create a Wispr object inside 
        GetReportToServerOrCreateIt();
        // SetWispr(true) switches the protocol to CPT_WISPR and creates mWispr if needed, so the
        // object exists before the next line uses it.
        SetWispr(true);
        mWispr.SetLocallyMeasuredDetails(networkId, locName, loginUrl, abortLoginUrl, proxy, logOffUrl);
    }

    public void SetLoginType(TCaptiveLoginType value)
    {
        mLoginType = value;
    }
    public TCaptiveLoginType GetLoginType()
    {
        return mLoginType;
    }

    /**
     * SetWispr must run before the assignment because it compares against the current
     * mProtocolType; for example, going from CPT_WISPR to another value drops mWispr, and the
     * assignment then overwrites the CPT_UNKNOWN that SetWispr left.
     */
    public void SetProtocolType(TCaptiveProtocolType value) 
    {
        // Set the protocol type and accordingly toggle WISPr member
        SetWispr (value == TCaptiveProtocolType.CPT_WISPR);
        mProtocolType = value;
    }
    public TCaptiveProtocolType GetProtocolType()
    {
        return mProtocolType;
    }

    public void SetPayType(TCaptivePayType value)
    {
        mPayType = value;
    }
    public TCaptivePayType GetPayType()
    {
        return mPayType;
    }

    /**
     * Both PYT_PAID and PYT_MEMBERSHIP count as paid; PYT_UNKNOWN and any other value do not.
     */
    public boolean IsPaid()
    {
        return (mPayType == TCaptivePayType.PYT_PAID)
            || (mPayType == TCaptivePayType.PYT_MEMBERSHIP);
    }

    /**
     * Returns the live report, or null when the AP has not been marked captive, so the caller sees
     * later changes made through this object.
     */
    public CaptiveReq GetReportToServer()
    {
        return mReportToServer;
    }

    public void SetWisprNetworkId(String networkId)
    {
        // A null id is ignored and leaves the protocol alone; any non-null id switches the
        // protocol to CPT_WISPR.
        if (networkId != null)
        {
            SetWispr (true);      
            mWispr.SetNetworkId(networkId);
        }
    }
    public String GetWisprNetworkId()
    {
        // Falls back to an empty string when there is no WISPr object instead of returning null.
        return mWispr == null ? "" : mWispr.GetNetworkId();
    }

    public AccessPointWisprItf GetWispr()
    {
        AccessPointWisprItf wisprItf = mWispr;
        return wisprItf;
    }

	//========================================
    public void SetWisprCredsKnown (boolean value)
	{
        // Switches the protocol type to CPT_WISPR as a side effect, whatever the value passed.
        SetWispr (true);      
		mWispr.SetCredentialsKnown (value);
	}
	public boolean IsWisprCredsKnown()
	{
        // Answers false for non-WISPr access points without touching mWispr.
        return  ! IsWispr() ? false : mWispr.AreCredentialsKnown();
	}

    //========================================
    // Wispr part of the Report To Server
    public WispInfoReq GetWisprReportToServer() 
    {
        // Null for non-WISPr access points, so the WISPr part is reported only together with the
        // WISPr protocol.
        return !IsWispr() ? null : mWispr.GetReportToServer();
    }

    //========================================
    private void SetWispr(boolean isWispr)
    {
        // Does nothing when the requested state matches the current one, so repeated calls keep
        // the existing WISPr object and its data.
        boolean wasWispr = IsWispr();
        if (isWispr != wasWispr)
        {
            if (isWispr)
            {
                if (mWispr == null)
                {
                    mWispr = AccessPointWispr.Create();
                }
                mProtocolType = TCaptiveProtocolType.CPT_WISPR;
            }
            else
            {
                // Dropping the object discards its measured details and its server report.
                mWispr = null;
                if (mProtocolType == TCaptiveProtocolType.CPT_WISPR)
                {
                    mProtocolType = TCaptiveProtocolType.CPT_UNKNOWN;
                }
            }
        }
    }

    private boolean IsWispr()
    {
        return mProtocolType == TCaptiveProtocolType.CPT_WISPR;
    }

    private CaptiveReq GetReportToServerOrCreateIt() 
    {
        if(mReportToServer == null)
        {
            mReportToServer = CreateServerReport();
        }
        return mReportToServer;
    }

    private CaptiveReq CreateServerReport()
    {
        CaptiveReq req = new CaptiveReq();
        String nullString = null;

        // Service type is fixed at 1, every enum field starts at its UNKNOWN value, and both
        // redirect link fields start as null.
        req.setServiceType((byte) 1);
        req.setLoginType(TCaptiveLoginType.CLT_UNKNOWN.FromEnumToInt());
        req.setPayType(TCaptivePayType.PYT_UNKNOWN.FromEnumToInt());
        req.setProtocolType(TCaptiveProtocolType.CPT_UNKNOWN.FromEnumToInt());
        req.setRedirectlinkDomain( nullString);
        req.setRedirectlinkParam( nullString);
        return req;
    }

    /**
     * The report is rebuilt field by field and the WISPr object comes from its own Duplicate, so
     * later changes made through the clone's setters do not reach this object.
     */
    public AccessPointCaptive Duplicate()
    {
        AccessPointCaptive clone = new  AccessPointCaptive();

        clone.mLoginType = mLoginType;
        clone.mProtocolType = mProtocolType;
        clone.mPayType = mPayType;                        
        clone.mWispr = DuplicateWispr ();
        clone.mReportToServer = DuplicateReportToServer ();
        return clone;
    }

    private AccessPointWispr DuplicateWispr()
    {
        return mWispr == null ? null : mWispr.Duplicate();
    }

    private CaptiveReq DuplicateReportToServer()
    {
        CaptiveReq req;
        if(mReportToServer == null)
        {
            req = null;
        }
        else
        {
            // Copies all six fields that CreateServerReport and SetLocallyMeasuredCaptiveDetails
            // set on a report.
            req = new CaptiveReq();
            req.setLoginType( mReportToServer.getLoginType());
            req.setPayType(mReportToServer.getPayType());
            req.setProtocolType( mReportToServer.getProtocolType());
            req.setRedirectlinkDomain( mReportToServer.getRedirectlinkDomain());
            req.setRedirectlinkParam( mReportToServer.getRedirectlinkParam());
            req.setServiceType(mReportToServer.getServiceType());
        }
        return req;
    }

    /**
     * Clears the captive mark and both reports, but the enum fields and the WISPr object itself
     * stay as they are.
     */
    public void NullifyCaptiveReportToServer()
    {
        mReportToServer = null;
        NullifyWisprReportToServer();
    }

    public void NullifyWisprReportToServer() 
    {
        if(mWispr != null)
        {
            mWispr.NullifyReportToServer();
        }
    }
  };
