package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;

/**
 * A site used to check for internet. A home site is verified by its expected body; a foreign
 * site by an expected response header.
 */
public interface WfVerificationSiteItf extends WfUnknownItf
{
	public String GetName();

	public String GetUrl();

	public boolean IsHomeSite();

	/** Null for a foreign site. */
	public byte[] GetExpectedBody();

	/** 0 for a foreign site. */
	public int GetExpectedBodyLength();

	/** Null for a home site. */
	public String GetExpectedHeaderName();

	/** Null for a home site. */
	public String GetExpectedHeaderValue();
}
