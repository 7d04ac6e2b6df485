package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;

/**
 * Receives every value change made in a supplier's key tree. A null old value means created, a
 * null new value means removed.
 */
public interface WfConfigNotifyItf extends WfUnknownItf
{
	public void WfConfigNotify_OnChange(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue);
}
