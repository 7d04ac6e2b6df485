package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * Global configuration - platform variance agnostic
 */
public interface WfGlobalConfigItf extends WfUnknownItf
{
	/**
	 * Open Configuration resources
	 */
	void Open() throws WfException;
	
	/**
	 * Close Configuration
	 */
	void Close();
	
	/**
	 * Return default server
	 * @throws WfException 
	 */
	WfDefaultServerConfigItf GetDefaultServer() throws WfException;
	
	/**
	 * Get the time in millisecond from phase beginning to start recording of asset bandwidth
	 * Early bandwidth entries can be misleading as lower speed at connection start does not prove a trend
	 */
	long GetBandwidthSkipMilli() throws WfException;
	
	/**
	 * Get the time frame for bandwidth measurement for a spot - asset bandwidth dimension
	 */
	long GetBandwidthDurationMilli() throws WfException;
}
