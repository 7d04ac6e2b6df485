/*
 * Passes Open and Close straight to the key of the confidential branch, and stores the cnc there
 * as a 64-bit value named "cnc".
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

/**
 * Wraps the confidential branch.
 */
class WfConfidentialConfig implements WfConfidentialConfigItf
{
	public static WfConfidentialConfig Create(WfConfigKeyItf key)
	{
		WfConfidentialConfig self = new WfConfidentialConfig(key);
		return self;
	}

	@Override
	public void Open() throws WfException
	{
		mKey.Open();
	}

	@Override
	public void Close()
	{
		mKey.Close();
	}

	@Override
	public void SetCnc(long cnc) throws WfException
	{
		// The key decides when the value reaches storage; this call only sets it.
		mKey.SetInt64("cnc", cnc);
	}

	private WfConfidentialConfig(WfConfigKeyItf key)
	{
		mKey = key;
	}

	private WfConfigKeyItf mKey;
}
