package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;

/**
 * A premium provider from the premium branch. A missing name is empty.
 */
public interface WfPremiumProviderItf extends WfUnknownItf
{
	public String Name();
}
