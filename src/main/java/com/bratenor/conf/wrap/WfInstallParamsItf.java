package com.bratenor.conf.wrap;

import com.bratenor.conf.TConnFilterUser;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.xcpt.WfException;

/**
 * Parameters set at install time; they give the defaults of the user's preferences.
 */
public interface WfInstallParamsItf extends WfUnknownItf
{
	public void Open() throws WfException;

	public void Close();

	public TConnFilterUser GetDefaultConnFilterUser() throws WfException;

	public TSpotHandling GetPremiumHandling() throws WfException;

	public TSpotHandling GetNonPublicHandling() throws WfException;

	/** How long, in milliseconds, a user's deny of premium spots holds. */
	public long GetPremiumDenyPeriod() throws WfException;
}
