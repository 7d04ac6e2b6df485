package com.bratenor.core.opn;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Realm IDs come from GetRealms. A username and password must be given together, with null treated
 * as empty, or SetRealmCredentials throws. It also throws for an unknown id. A realm_id of null is
 * not accepted by lookups.
 */
public interface WfOpnRealmMgrItf extends WfUnknownItf
{
    //////////////////////////////////////////////////////////////////
    // Purpose:     Get the list of realms.
    // Arguments:   None
    // Returns:     List of realms. May be empty but not null.
    // Notes:       Creates a clone of the data
    //////////////////////////////////////////////////////////////////
    public ArrayList<WfOpnRealmItf> GetRealms();

    //////////////////////////////////////////////////////////////////
    // Purpose:     Set or update the username and password for a realm.
    // Arguments:   realm_id - One of the realm IDs received from GetRealms.
    //              username - The realm username to set (or update).
    //              password - The realm password to set (or update).
    // Returns:     Nothing. But throws WfExecption on error.
    // Notes:       An observer is notified
    //////////////////////////////////////////////////////////////////
	public void SetRealmCredentials(String realm_id, String username, String password) throws WfException;

    //////////////////////////////////////////////////////////////////
    // Purpose:     Get one realm.
    // Arguments:   realm_id - one of the realm IDs received from GetRealms.
    // Returns:     The realm. Null if there is no such realm.
    // Notes:       Creates a clone of the data
    //////////////////////////////////////////////////////////////////
	public WfOpnRealmItf GetRealm(String realm_id);
}
