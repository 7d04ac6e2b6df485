package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;

/**
 * Told about value changes at or under the path it was added for. fullPath is the key path
 * followed by '/' and the value name.
 */
public interface WfConfigObserverItf extends WfUnknownItf
{
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value);

	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue);

	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue);
}
