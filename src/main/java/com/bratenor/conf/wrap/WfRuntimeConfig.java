package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.logger.WfLog;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * Role-fill wrapper that maintains runtime configuration that is used by the WeFi library This configuration is not tied to
 * the current account but rather used for the application in general The wrapper is implemented over the general
 * configuration of NVStorage that is opened according to a given key to a sub-tree
 * 
 */
public class WfRuntimeConfig implements WfRuntimeConfigItf
{
	private static final String		mModule	= "WfRuntimeConfig";

	/**
	 * Used only to register observers by absolute path; all values are read and written under
	 * mBranchTopKey.
	 */
	private WfConfigItf				mConfig;
	private WfConfigKeyItf			mBranchTopKey;

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Creation
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static WfRuntimeConfig Create(WfConfigItf config, WfConfigKeyItf branchTopKey)
	{
		final WfRuntimeConfig self = new WfRuntimeConfig(config, branchTopKey);
		return self;
	}

	@Override
	public void Open() throws WfException
	{
		// Open and Close act only when the key's state differs, so repeated calls do nothing. A
		// null branch key is ignored.
		if ((mBranchTopKey != null) && !mBranchTopKey.IsOpen())
			mBranchTopKey.Open();
	}

	@Override
	public void Close()
	{
		if ((mBranchTopKey != null) && mBranchTopKey.IsOpen())
			mBranchTopKey.Close();
	}

	@Override
	public int GetSessionGraceSeconds() throws WfException
	{
		// This is the value returned when "session_grace" is not set.
		final int DEFAULT_VALUE = 570000;
		final int v = WfConfigWrapper.GetSafeInt32(mBranchTopKey, "session_grace", DEFAULT_VALUE);
		return v;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Verification sites
	// ///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public ArrayList<WfVerificationSiteItf> GetVerSites()
	{
		// Returns a new list filled from the stored array. It returns null when the array does not
		// exist or reading it fails.
		final WfVerificationSiteArrayItf sites = GetVerificationSites();
		if (sites == null)
			return null;
		try
		{
			sites.Open();
			final ArrayList<WfVerificationSiteItf> lst = new ArrayList<WfVerificationSiteItf>();
			int n = sites.Size();
			for (int i = 0; i < n; ++i)
			{
				final WfVerificationSiteItf site = sites.GetSite(i);
				lst.add(site);
			}
			return lst;
		}
		catch (WfException e)
		{
			// Warnings are logged only at log level 2 or higher; the failure is reported to the
			// caller only as a null result.
			if (WfLog.mLevel >= 2)
			{
				WfLog.Warn(mModule, new StringBuilder("GetVerSites: ").append(e.toString()));
			}

			return null;
		}
		finally
		{
			// Runs on every path after the array was obtained, including when Open or GetSite
			// threw.
			sites.Close();
		}
	}

	/**
	 * Acquire the ver-sites configuration array. If the array does not exist, create a new node with this name and return the
	 * new array.
	 */
	@Override
	public WfVerificationSiteArrayItf GetOrCreateVerificationSites()
	{
		return DoGetVerificationSites(true);
	}

	/**
	 * Acquire the ver-sites configuration array. If the array does not exist, no new node with this name is created.
	 */
	@Override
	public WfVerificationSiteArrayItf GetVerificationSites()
	{
		return DoGetVerificationSites(false);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Last connection offer
	// //////////////////////////////////////////////////////////////////////////////////////

	// specific shortcut
	@Override
	public void SetLastConnOffer(long localTimeInMillisecondsSince1970) throws WfException
	{
		// The value is stored as given, with no clock or unit conversion.
		mBranchTopKey.SetInt64("last_conn_offer", localTimeInMillisecondsSince1970);
	}

	@Override
	public String GetLastConnOfferPath()
	{
		final String path = AbsolutePath("last_conn_offer");
		return path;
	}

	@Override
	public long GetLastConnOffer() throws WfException
	{
		final Long objValue = mBranchTopKey.GetInt64("last_conn_offer");
		// A value that was never set reads as 0.
		return (objValue == null) ? 0 : objValue;
	}

	@Override
	public long GetLastConnOfferAndRegister(WfConfigObserverItf observer) throws WfException
	{
		final String path = GetLastConnOfferPath();					// associated with this branch (maybe an access point)
		// The observer is registered before the value is read, so a change made right after the
		// read still reaches it.
		mConfig.AddObserver(path, observer);	// register to values
		return GetLastConnOffer();
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// Server re-talk interval
	// /////////////////////////////////////////////////////////////////////////////////

	// Retrieve the period in milliseconds from last talk till re-talking to server (if still connected)
	@Override
	public long GetServerTalkIntervalMilli() throws WfException
	{
		// 180 * 1000 = 180000 ms. This is returned when "server_talk_interval" is not set.
		final long DEFAULT_INTERVAL = 180 * 1000; // 3 minutes
		final long interval = WfConfigWrapper.GetSafeInt64(mBranchTopKey, "server_talk_interval", DEFAULT_INTERVAL);
		return interval;
	}

	@Override
	public boolean GetServerTalkerIntervalAutoUpdate() throws WfException
	{
		final boolean DEFAULT_VALUE = true;
		final boolean autoUpdate = WfConfigWrapper.GetSafeBool(mBranchTopKey, "server_talk_interval_auto_update", DEFAULT_VALUE);
		return autoUpdate;
	}

	@Override
	public void SetServerTalkIntervalMilli(long intervalMilli) throws WfException
	{
		mBranchTopKey.SetInt64("server_talk_interval", intervalMilli);
	}

	@Override
	public void SetServerTalkerIntervalAutoUpdate(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "server_talk_interval_auto_update", value);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Bandwidth test url
	// //////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetBandwidthTestUrlPath()
	{
		final String path = AbsolutePath("bandwidth_url");
		return path;
	}

	@Override
	public String GetBandwidthTestUrl() throws WfException
	{
		// Unlike the numeric getters, no default is applied here.
		final String url = mBranchTopKey.GetString("bandwidth_url");
		return url;
	}

	@Override
	public String GetBandwidthTestUrlAndRegister(WfConfigObserverItf observer) throws WfException
	{
		final String path = GetBandwidthTestUrlPath();					// associated with this branch (maybe an access point)
		mConfig.AddObserver(path, observer);	// register to values
		return GetBandwidthTestUrl();
	}

	@Override
	public void SetBandwidthTestUrl(String url) throws WfException
	{
		mBranchTopKey.SetString("bandwidth_url", url);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Latency test Host
	// //////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetLatencyHostPath()
	{
		final String path = AbsolutePath("latency_host");
		return path;
	}

	@Override
	public String GetLatencyHost() throws WfException
	{
		final String url = mBranchTopKey.GetString("latency_host");
		return url;
	}

	@Override
	public String GetLatencyHostAndRegister(WfConfigObserverItf observer) throws WfException
	{
		final String path = GetLatencyHostPath();						// associated with this branch (maybe an access point)
		mConfig.AddObserver(path, observer);	// register to values
		return GetLatencyHost();
	}

	@Override
	public void SetLatencyHost(String host) throws WfException
	{
		mBranchTopKey.SetString("latency_host", host);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// //////////////////////////////////////////////////////////////////////////////////////

	// construction
	private WfRuntimeConfig(WfConfigItf config, WfConfigKeyItf branchTopKey)
	{
		mConfig = config;
		mBranchTopKey = branchTopKey;
	}

	// support
	private String AbsolutePath(String relative)
	{
		// For example, a branch full path "/a/b" and relative "latency_host" give
		// "/a/b/latency_host".
		final StringBuilder sb = new StringBuilder(mBranchTopKey.GetFullPath());
		sb.append('/').append(relative);
		final String s = sb.toString();
		return s;
	}

	// Acquire the ver-sites configuration array.
	// If the array does not exist and createIfNull is set, create a new node
	// with this name and return the new array.
	private WfVerificationSiteArrayItf DoGetVerificationSites(boolean createIfNull)
	{
		// Returns null when "inet_test" or "sites" is missing and createIfNull is false, or when
		// any config call throws (logged at level 2+). Only inet_test is opened and closed here;
		// the returned array is opened by its user, as GetVerSites does.
		WfConfigKeyItf inetTest = null;
		WfVerificationSiteArrayItf result = null;

		try
		{
			inetTest = mBranchTopKey.GetSub("inet_test");

			// Creation happens only when asked, so a plain read never adds nodes to the
			// configuration.
			if ((inetTest == null) && createIfNull)
				inetTest = mBranchTopKey.CreateSub("inet_test");

			if (inetTest != null)
			{
				inetTest.Open();
				WfConfigArrayItf arr = inetTest.GetSubArray("sites");

				if ((arr == null) && createIfNull)
					arr = inetTest.CreateSubArray("sites");

				if (arr != null)
				{
					result = WfVerificationSiteArray.Create(arr);
				}
			}
		}
		catch (WfException e)
		{
			if (WfLog.mLevel >= 2)
			{
				WfLog.Warn(mModule, new StringBuilder("Failed to get ver-site array: ").append(e.toString()));
			}
		}
		finally
		{
			// Closes inet_test on every path, including right after CreateSub, once it is
			// non-null.
			CloseKey(inetTest);
		}

		return result;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// CLOSE
	// ///////////////////////////////////////////////////////////////////////////////////////

	private static void CloseKey(WfConfigKeyItf key)
	{
		if (key != null)
			key.Close();
	}
}
