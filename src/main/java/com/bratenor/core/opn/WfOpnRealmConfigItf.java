package com.bratenor.core.opn;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.util.HashMap;

/**
 * Keeps which realms' credentials were found wrong, in the runtime config.
 */
public interface WfOpnRealmConfigItf extends WfUnknownItf
{
	public void SetWrongCredentials(String realmId, boolean wrongCreadentials) throws WfException;

	public HashMap<WfStringAdapter, WfUnknownItf> GetWrongCredentialsRealmsList();
}
