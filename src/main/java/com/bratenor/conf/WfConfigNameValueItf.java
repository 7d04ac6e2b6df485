package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;

/**
 * One named value of a key.
 */
public interface WfConfigNameValueItf extends WfUnknownItf
{
	public String GetName();

	public WfConfigValueItf GetValue();
}
