package com.bratenor.core.opn;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Told by the access point manager when a realm's login showed its credentials wrong, or right.
 */
public interface WfOpnRealmLoginObserverItf extends WfUnknownItf
{
	public void OpnRealmLogin_OnWrongCredentials(String realmId, boolean wrongCreadentials) throws WfException;
}
