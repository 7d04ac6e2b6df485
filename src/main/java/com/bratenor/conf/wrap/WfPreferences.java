package com.bratenor.conf.wrap;

import com.bratenor.conf.TConnFilterUser;
import com.bratenor.conf.WfConfEnumStr;
import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.xcpt.WfException;

/**
 * A class that represents the preferences set by the phone user. It wraps a
 * configuration sub-tree and simplifies access to its attributes.
 */
class WfPreferences implements WfPreferencesItf
{

	/**
	 * Factory - wrapped config branch top
	 * 
	 * @param branchTopKey top key
	 */
	public static WfPreferences Create(WfConfigKeyItf branchTopKey, long premiumDenyPeriod)
	{
		WfPreferences self = new WfPreferences(branchTopKey, premiumDenyPeriod);
		return self;
	}
	
	/**
	 * Open any resources needed
	 */
	@Override
	public void Open() throws WfException
	{
		// Do not open underlying key twice
		if ((mBranchTopKey != null) && !mBranchTopKey.IsOpen())
		{
			mBranchTopKey.Open();
		}
	}
	
	/**
	 * Close preferences releasing any needed resources
	 */
	@Override
	public void Close()
	{
		if ((mBranchTopKey != null) && mBranchTopKey.IsOpen())
		{
			mBranchTopKey.Close();	
		}
	}

	/**
	 * Set whether to manage WiFi interface or not.
	 * 
	 * @param value
	 */
	@Override
	public void SetConnectWifi(boolean value) throws WfException
	{

		// Written as 1 or 0, the same encoding SetBool uses, so GetSafeBool reads it back.
		mBranchTopKey.SetInt32("connect_wifi", (value ? 1 : 0));
	}

	/**
	 * Get whether to manage WiFi interface or not.
	 * 
	 * @return the boolean value
	 * @throws WfException 
	 */
	@Override
	public boolean GetConnectWiFi() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "connect_wifi", true);
	}

	/**
	 * Set whether to manage Cellular interface or not.
	 * 
	 * @param value
	 */
	@Override
	public void SetConnectCell(boolean value) throws WfException
	{
		mBranchTopKey.SetInt32("connect_cell", (value ? 1 : 0));
	}

	/**
	 * Get whether to manage Cellular interface or not.
	 * 
	 * @return
	 * @throws WfException 
	 */
	@Override
	public boolean GetConnectCell() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "connect_cell", true);
	}

	/**
	 * Set whether the user has accepted the Disclaimer in the detection phase.
	 * 
	 * @param value
	 */
	@Override
	public void SetAcceptTermsDetect(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "accept_terms_detect", value);
	}

	/**
	 * Get whether the user has accepted the Disclaimer in the detection phase.
	 * 
	 * @return
	 * @throws WfException 
	 */
	@Override
	public boolean GetAcceptTermsDetect() throws WfException
	{
		// Missing detection-phase flags default to true, while the connection-phase ones below
		// default to false.
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "accept_terms_detect", true);
	}

	/**
	 * Set whether the user has accepted the Disclaimer in the connection phase.
	 * 
	 * @param value
	 */
	@Override
	public void SetAcceptTermsConnect(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "accept_terms_connect", value);
	}

	/**
	 * Get whether the user has accepted the Disclaimer in the connection phase.
	 * 
	 * @return
	 * @throws WfException 
	 */
	@Override
	public boolean GetAcceptTermsConnect() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "accept_terms_connect", false);
	}

	/**
	 * Set whether the user has logged in to the server in the detection
	 * phase.
	 * 
	 * @param value
	 */
	@Override
	public void SetSignInDetect(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "sign_in_detect", value);
	}

	/**
	 * Get whether the user has logged in to the server in the detection
	 * phase.
	 * 
	 * @return
	 * @throws WfException 
	 */
	@Override
	public boolean GetSignInDetect() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "sign_in_detect", true);
	}

	/**
	 * Set whether the user has logged in to the server in the connection
	 * phase.
	 * 
	 * @param value
	 */
	@Override
	public void SetSignInConnect(boolean value) throws WfException
	{
		WfConfigWrapper.SetBool(mBranchTopKey, "sign_in_connect", value);
	}

	/**
	 * Get whether the user has logged in to the server in the connection
	 * phase.
	 * 
	 * @return
	 * @throws WfException 
	 */
	@Override
	public boolean GetSignInConnect() throws WfException
	{
		return WfConfigWrapper.GetSafeBool(mBranchTopKey, "sign_in_connect", false);
	}

	/**
	 * Get spot preference array or create one if it does not exist yet
	 */
	@Override
	public WfSpotPreferenceArrayItf GetOrCreateSpotPreferences() throws WfException
	{
		WfSpotPreferenceArrayItf result = null;
		
		try
		{
			WfConfigArrayItf array = mBranchTopKey.GetSubArray("spots");
			if (array == null)
			{
				// The array is created only when absent, so existing spot preferences are kept.
				array = mBranchTopKey.CreateSubArray("spots");
			}
			// CreateSubArray can still return null, and then the method returns null.
			if (array != null)
			{
				WfSpotPreferenceArray spotArray = WfSpotPreferenceArray.Create(array);
				result = spotArray;
			}
		}
		catch(WfException e)
		{
			// The WfException is swallowed: a crash report records whether the key was null and
			// open, and null is returned.
			String descrip = "mBranchTopKey is ";
			if (mBranchTopKey == null)
			{
				descrip += "Null";
			}
			else
			{
				descrip += "not Null";
			}
			descrip += " and is ";
			if ((mBranchTopKey != null) && mBranchTopKey.IsOpen())
			{
				descrip += "open";
			}
			else
			{
				descrip += "not open";
			}
			// Could not create spot preference array
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to get spot user-preference array", e, descrip);
		}
		
		return result;
	}
	
	/**
	 * Get User to server connection filter value
	 * 
	 * @return current value
	 * @throws WfException 
	 */
	@Override
	public TConnFilterUser GetUserConnFilter() throws WfException
	{
		// CFU_SERVER is used when no filter is stored.
		TConnFilterUser connFilter = TConnFilterUser.CFU_SERVER;
		
		// If the path does not exist, provide the default value
		final String str = mBranchTopKey.GetString("user_conn_filter");
		if (str != null)
		{
			connFilter = WfConfEnumStr.String2TConnFilterUser(str);
		}
		
		return connFilter;
	}

	/**
	 * Set User to server connection filter value
	 * @param filter
	 * @throws WfException 
	 */
	@Override
	public void SetUserConnFilter(TConnFilterUser filter) throws WfException
	{
		final String stringValue = WfConfEnumStr.TConnFilterUser2String(filter);
		mBranchTopKey.SetString("user_conn_filter", stringValue);
	}

	
	/**
	 * Set premium handling
	 */
	@Override
	public void SetPremiumHandling(TSpotHandling handling) throws WfException
	{
		// Stored as "<handling>,<write time>" so GetPremiumHandling can tell how old a deny is.
		String s = WfConfEnumStr.TSpotHandling2String(handling);
		StringBuilder sb = new StringBuilder(s);
		long timestamp = Now();
		String timestampString = Long.toString(timestamp);
		sb.append(",").append(timestampString);
		String value = sb.toString();
		
		mBranchTopKey.SetString("premium", value);
	}

	/**
	 * Get and - if required - reset premium handling after timeout
	 */
	@Override
	public TSpotHandling GetPremiumHandling() throws WfException
	{
		// With no stored value this is "ask,0".
		String s = GetPremiumHandlingRaw();
		
		// Parse - should be val,time
		int commaIndex = s.indexOf(',');
		// The comma needs at least one character on each side: "ask,0" passes (comma at 3, length
		// 5), while ",5" and "ask," throw.
		if (commaIndex <= 0 ||
			commaIndex >= (s.length() - 1))
		{
			throw new WfException("Bad Premium value: \"" + s + "\"");
		}
		
		String valueStr = s.substring(0, commaIndex);
		TSpotHandling handling = WfConfEnumStr.String2TSpotHandling(valueStr);
		
		// Only a deny expires; any other handling is kept until it is set again.
		if (handling == TSpotHandling.CHN_DENY)
		{
			// See when we wrote this guy and make sure not stuck
			String timestampStr = s.substring(commaIndex + 1, s.length());
			// A time part that is not a number throws NumberFormatException, not WfException.
			long timestamp = Long.parseLong(timestampStr);
			long now = Now();
			// For example, with a period of 1000, a deny written at 5000 and read at 6001 is 1001
			// old, so it becomes ask; read at 6000 it stays deny.
			if ((now - timestamp) > mPremiumDenyPeriod)
			{
				// Set preference - ask before monetary actions
				handling = TSpotHandling.CHN_ASK;
				try
				{
					// Rewriting stores ask with a fresh time; if saving fails, ask is still
					// returned for this call.
					SetPremiumHandling(handling);
				}
				catch(WfException ign)
				{
					// Cannot save preference - any case return
				}
			}
		}
		
		return handling;
	}
	
	/**
	 * get non-public handling
	 */
	@Override
	public TSpotHandling GetNonPublicHandling() throws WfException
	{
		return GetSpotHandling("non_public");
	}
	
	/**
	 * Set Non-Public handling
	 */
	@Override
	public void SetNonPublicHandling(TSpotHandling handling) throws WfException
	{
		SetSpotHandling("non_public", handling);
	}
	
	private WfPreferences(WfConfigKeyItf branchTopKey, long premiumDenyPeriod)
	{
		mBranchTopKey = branchTopKey;
		mPremiumDenyPeriod = premiumDenyPeriod;
	}
	
	/**
	 * Get spot handling 
	 */
	private TSpotHandling GetSpotHandling(String fieldName) throws WfException
	{
		// A missing field defaults to CHN_DENY.
		TSpotHandling handling = TSpotHandling.CHN_DENY;

		String s = mBranchTopKey.GetString(fieldName);

		// If the path does not exist, provide the default value
		if (s != null)
		{
			handling = WfConfEnumStr.String2TSpotHandling(s);
		}

		return handling;
	}
	
	/**
	 * Set spot handling
	 */
	private void SetSpotHandling(String fieldName, TSpotHandling handling) throws WfException
	{
		String s = WfConfEnumStr.TSpotHandling2String(handling);

		mBranchTopKey.SetString(fieldName, s);
	}
	
	/**
	 * get raw premium handling string
	 */
	private String GetPremiumHandlingRaw() throws WfException
	{
		// Default is "ask" with a zero timestamp
		StringBuilder sb = new StringBuilder("ask");
		sb.append(",").append("0");
		String defaultValue = sb.toString();
		
		String s = WfConfigWrapper.GetSafeString(mBranchTopKey, "premium", defaultValue);
		return s;
	}
	
	/**
	 * Get local time - used for deny penalty logic
	 */
	private long Now() throws WfException
	{
		// The same clock is used both to write and to check the premium time, so their difference
		// is meaningful.
		TimeFactoryItf timeFactory = TimeGlobals.GetFactory();
		long now = timeFactory.LocalTime();
		return now;
	}

	/**
	 * With a period of 0, a deny lasts only until the clock moves past its write time.
	 */
	private long mPremiumDenyPeriod;
	
	// The config subtree that supports this entity
	private WfConfigKeyItf mBranchTopKey;
}
