package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Lets the creator of WfConfig add branch suppliers before the mandatory branches are loaded.
 */
public interface WfConfigInitItf extends WfUnknownItf
{
	public void WfConfigInit_InitBranches(WfConfigItf config) throws WfException;
}
