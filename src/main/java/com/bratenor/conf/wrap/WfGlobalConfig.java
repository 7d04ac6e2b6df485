package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.xcpt.WfException;

/**
 * Global configuration - platform variance agnostic
 */
class WfGlobalConfig implements WfGlobalConfigItf
{
	/**
	 * Construct from top branch key
	 */
	public static WfGlobalConfig Create(WfConfigKeyItf branchTopKey)
	{
		WfGlobalConfig self = new WfGlobalConfig(branchTopKey);
		return self;
	}
	
	/**
	 * Open Configuration resources
	 */
	@Override
	public void Open() throws WfException
	{
		mBranchTopKey.Open();
	}
	
	/**
	 * Close Configuration
	 */
	@Override
	public void Close()
	{
		mBranchTopKey.Close();
	}
	
	/**
	 * Return default server
	 */
	@Override
	public WfDefaultServerConfigItf GetDefaultServer() throws WfException
	{
		// The returned object shares this sub-key; its own Open and Close manage it, separately
		// from this branch.
		WfConfigKeyItf key = mBranchTopKey.GetSub("default_server");
		WfDefaultServerConfig ret = WfDefaultServerConfig.Create(key);
		return ret;
	}
	
	/**
	 * Get the number of ms from phase beginning to start recording of asset bandwidth.
	 * Early bandwidth entries can be misleading as lower speed at connection start does not prove a trend
	 */
	@Override
	public long GetBandwidthSkipMilli() throws WfException
	{
		// The default of 0 skips nothing, so recording starts at the beginning of the phase.
		long value = WfConfigWrapper.GetSafeInt64(mBranchTopKey, "bandwidth_skip", 0);
		return value;
	}
	
	/**
	 * Get the time frame for bandwidth measurement for a spot - asset bandwidth dimension
	 */
	@Override
	public long GetBandwidthDurationMilli() throws WfException
	{
		// The default of 15000 ms gives a 15 second measurement window.
		long value = WfConfigWrapper.GetSafeInt64(mBranchTopKey, "bandwidth_duration", 15000);
		return value;
	}

	
	private WfGlobalConfig(WfConfigKeyItf branchTopKey)
	{
		mBranchTopKey = branchTopKey;
	}
	
	private WfConfigKeyItf mBranchTopKey;
}
