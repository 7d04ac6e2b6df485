package com.bratenor.dtct.wispr;

import com.bratenor.lang.WfUnknownItf;

/**
 * Gives the hotspot login the credentials of the network being connected; null when none are known.
 */
public interface WfWisprCredentialsSupplierItf extends WfUnknownItf
{
	public WfWisprCredentialsItf GetWisprCredentials();
}
