package com.bratenor.dtct.wispr;

import com.bratenor.lang.WfUnknownItf;

/**
 * Credential source for WISPr login, plus a flag gating automatic login.
 */
public interface WfWisprCredentialsItf extends WfUnknownItf
{
	/** @return true if Auto-Login is allowed */
	public boolean AllowAutoLogin();

	/**
	 * Returns the WISPr user name.
	 */
	public String WisprUsername();

	/**
	 * Returns the WISPr password.
	 */
	public String WisprPassword();

}
