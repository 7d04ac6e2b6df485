package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Runtime configuration for the application as a whole, stored under one branch key. Open and
 * Close may be called repeatedly; only a change of state has an effect.
 */
public interface WfRuntimeConfigItf extends WfUnknownItf
{
	public void Open() throws WfException;

	public void Close();

	/*
	 * Defines the grace period in seconds for the auto-removal of Client
	 * credentials for unused sessions Note that this applies only in certain
	 * situations - when the ap_level is unknown (checker status) when there is
	 * no profile setting for the access point
	 */
	public int GetSessionGraceSeconds() throws WfException;

	/**
	 * Retrieve the verification sites in an array - either a live array that may be modified, or one that only supports
	 * read-only data
	 **/
	public WfVerificationSiteArrayItf GetVerificationSites();

	/**
	 * Same as GetVerificationSites, but the "inet_test" node and its "sites" array are created
	 * when missing. Returns null if the configuration calls fail.
	 */
	public WfVerificationSiteArrayItf GetOrCreateVerificationSites();

	/**
	 * Retrieve the verification sites copied into a list
	 **/
	public ArrayList<WfVerificationSiteItf> GetVerSites();

	/**
	 * Sets time stamp with a local time of the last connection-offer that was received by Client from the server Note that
	 * it is set as received, without consideration for cases where the time-clock on the server side maybe drifting. It is
	 * assumed that the server will correct this drift later on
	 * 
	 * @param localTimeInMillisecondsSince1970 The given time is in number of milliseconds since Jan 01, 1970 on the local
	 *            time server
	 * @throws WfException
	 */
	public void SetLastConnOffer(long localTimeInMillisecondsSince1970) throws WfException;

	/**
	 * Returns the time-stamp that was set with the last time that a connection-offer was received by Client The time
	 * returned is in milliseconds since Jan 01, 1970 on the local time server of Client (0 is returned if never set)
	 * 
	 * @throws WfException
	 *             if NVSTorage fails
	 */
	public long GetLastConnOffer() throws WfException;

	/**
	 * Returns the time-stamp that was set with the last time that a connection-offer was received by Client The time
	 * returned is in milliseconds since Jan 01, 1970 on the local time server of Client (0 is returned if never set) The
	 * observer is registered to be notified whenever this time-stamp is updated
	 * 
	 * @throws WfException
	 *             if NVSTorage fails
	 */
	public long GetLastConnOfferAndRegister(WfConfigObserverItf observer) throws WfException;

	/**
	 * The absolute-key path for given value (maybe used for a registration to configuration value changes)
	 */
	public String GetLastConnOfferPath();

	/**
	 * Retrieve the time in milliseconds from last talk till re-talking to server (if still connected)
	 */
	public long GetServerTalkIntervalMilli() throws WfException;

	/** True if the talking interval may be auto-updated by the server */
	public boolean GetServerTalkerIntervalAutoUpdate() throws WfException;

	/** Set the time in milliseconds from last talk till re-talking to server (if still connected) */
	public void SetServerTalkIntervalMilli(long intervalMilli) throws WfException;

	/** Set whether the talking interval may be auto-updated by the server */
	public void SetServerTalkerIntervalAutoUpdate(boolean value) throws WfException;

	/**
	 * Get the bandwidth test url string
	 */
	public String GetBandwidthTestUrl() throws WfException;

	/**
	 * Returns the url string defining the bandwidth test site The observer is registered to be notified whenever this URL is
	 * updated
	 * 
	 * @throws WfException
	 *             if NVSTorage fails
	 */
	public String GetBandwidthTestUrlAndRegister(WfConfigObserverItf observer) throws WfException;

	/**
	 * The absolute-key path for given value (maybe used for a registration to configuration value changes)
	 */
	public String GetBandwidthTestUrlPath();

	/**
	 * Set the bandwidth test url string
	 */
	public void SetBandwidthTestUrl(String url) throws WfException;

	/**
	 * Get the latency test host string
	 */
	public String GetLatencyHost() throws WfException;

	/**
	 * Returns the host string defining the latency test site The observer is registered to be notified whenever this host is
	 * updated
	 * 
	 * @throws WfException
	 *             if NVSTorage fails
	 */
	public String GetLatencyHostAndRegister(WfConfigObserverItf observer) throws WfException;

	/**
	 * The absolute-key path for given value (maybe used for a registration to configuration value changes)
	 */
	public String GetLatencyHostPath();

	/**
	 * Set the latency test host string
	 */
	public void SetLatencyHost(String host) throws WfException;
}
