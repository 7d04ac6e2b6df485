/*
 * Keeps the WISPr state of one captive access point: a network id, a flag for known credentials,
 * and an optional server report built from locally measured details. SetLocallyMeasuredDetails
 * sets both the id and the report, and the report stays until NullifyReportToServer clears it.
 * Duplicate copies the report into a new request object, so clearing one copy's report leaves the
 * other's in place.
 */
package com.bratenor.core.impl;

import com.bratenor.dtct.wispr.TWisprProxyValues;
import com.bratenor.types.core.AccessPointWisprItf;

import wefi.cl.WispInfoReq;

/**
 * WISPr details of a captive access point: its network id, whether its credentials are known, and
 * the details measured here that are to be reported to the server.
 */
class AccessPointWispr implements AccessPointWisprItf
{
	public static AccessPointWispr Create()
	{
		AccessPointWispr self = new AccessPointWispr();
		return self;
	}

	public void SetLocallyMeasuredDetails(String networkId, String locName, String loginUrl, String abortLoginUrl,
			TWisprProxyValues proxy, String logOffUrl)
	{
		// A null id keeps the stored id, but the report below still carries the null id.
		if (networkId != null)
			mNetworkId = networkId;
		WispInfoReq req = new WispInfoReq();
		req.setNetworkId(networkId);
		req.setLocName(locName);
		req.setLoginUrl(loginUrl);
		req.setAbortLoginUrl(abortLoginUrl);
		// proxy must not be null, since its value is sent as an int.
		req.setProxy(proxy.FromEnumToInt());
		req.setLogOffUrl(logOffUrl);
		mReportToServer = req;
	}

	public void SetNetworkId(String networkId)
	{
		mNetworkId = networkId;
	}

	public String GetNetworkId()
	{
		return mNetworkId;
	}

	public void SetCredentialsKnown(boolean value)
	{
		mCredentialsKnown = value;
	}

	public boolean AreCredentialsKnown()
	{
		return mCredentialsKnown;
	}

	/**
	 * Null until details were measured here, and again after NullifyReportToServer.
	 */
	public WispInfoReq GetReportToServer()
	{
		return mReportToServer;
	}

	public void NullifyReportToServer()
	{
		mReportToServer = null;
	}

	public AccessPointWispr Duplicate()
	{
		AccessPointWispr dup = new AccessPointWispr();
		dup.mNetworkId = mNetworkId;
		dup.mCredentialsKnown = mCredentialsKnown;
		if (mReportToServer != null)
		{
			WispInfoReq req = new WispInfoReq();
			req.setNetworkId(mReportToServer.getNetworkId());
			req.setLocName(mReportToServer.getLocName());
			req.setLoginUrl(mReportToServer.getLoginUrl());
			req.setAbortLoginUrl(mReportToServer.getAbortLoginUrl());
			req.setProxy(mReportToServer.getProxy());
			req.setLogOffUrl(mReportToServer.getLogOffUrl());
			dup.mReportToServer = req;
		}
		return dup;
	}

	private AccessPointWispr()
	{
	}

	/**
	 * Starts empty rather than null, so GetNetworkId returns null only after SetNetworkId(null).
	 */
	private String mNetworkId = "";
	private boolean mCredentialsKnown;
	private WispInfoReq mReportToServer;
}
