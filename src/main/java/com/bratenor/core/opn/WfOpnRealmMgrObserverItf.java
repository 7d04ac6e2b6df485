package com.bratenor.core.opn;

import com.bratenor.lang.WfUnknownItf;

/**
 * Told when one realm changes, or when the realm list is reloaded.
 */
public interface WfOpnRealmMgrObserverItf extends WfUnknownItf
{
	public void OpnRealmMgr_OnOneRealmChange(WfOpnRealmItf changedRealm);

	public void OpnRealmMgr_OnReload();
}
