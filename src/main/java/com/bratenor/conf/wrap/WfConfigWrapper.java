package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * WfConfig wrapper - hides generic structure of config
 */
public class WfConfigWrapper implements WfConfigWrapperItf
{
	/**
	 * Factory - wrapped configuration
	 * 
	 * @param configItf
	 */
	public static WfConfigWrapper Create(WfConfigItf configItf)
	{
		// Each call builds a new wrapper over the same config; the constructor rejects a null
		// config.
		WfConfigWrapper self = new WfConfigWrapper(configItf);
		return self;
	}
	
	/**
	 * Get int and use as bool - return provided default if null
	 * 
	 * @param key
	 * @param valueName
	 * @param defaultValue
	 * @return int as bool
	 * @throws WfException
	 */
	public static boolean GetSafeBool(WfConfigKeyItf key, String valueName, boolean defaultValue) throws WfException
	{
		// A missing value (null) yields the default; a stored value is always used, even 0.
		boolean result = defaultValue;
		
		Integer intObj = GetInt32(key, valueName);
		if (intObj != null)
		{
			int intResult = intObj;
			// Any nonzero value reads as true, so 2 or -1 both give true, not only the 1 that
			// SetBool writes.
			result = (intResult != 0) ? true : false;
		}
		
		return result;
	}
		
	/**
	 * Set bool value as int
	 */
	public static void SetBool(WfConfigKeyItf key, String valueName, boolean value) throws WfException
	{
		// Stored as 1 or 0 so GetSafeBool reads it back.
		key.SetInt32(valueName, value ? 1 : 0);
	}
	
	/**
	 * get an Int64 value form config
	 *  
	 * @param key
	 * @param valueName
	 * @return value
	 */
	public static Long GetInt64(WfConfigKeyItf key, String valueName) throws WfException
	{
		Long l = key.GetInt64(valueName);
		
		return l;
	}
	
	/**
	 * Get long - return provided default if null
	 * @param key
	 * @param valueName
	 * @param defaultValue
	 * @return long value of key
	 * @throws WfException
	 */
	public static long GetSafeInt64(WfConfigKeyItf key, String valueName, long defaultValue) throws WfException
	{
		long result = defaultValue;
		
		Long longObject = GetInt64(key, valueName);
		if (longObject != null)
		{
			result = longObject;
		}
			
		return result;
	}
	
	/**
	 * get an Int32 value form config
	 *  
	 * @param key
	 * @param valueName
	 * @return value
	 */
	public static Integer GetInt32(WfConfigKeyItf key, String valueName) throws WfException
	{
		Integer intObj = key.GetInt32(valueName);
		
		return intObj;
	}
	
	
	/**
	 * Get int - return provided default if null
	 * @param key
	 * @param itemName
	 * @param defaultValue
	 * @return int value
	 * @throws WfException
	 */
	public static int GetSafeInt32(WfConfigKeyItf key, String itemName, int defaultValue) throws WfException
	{
		int result = defaultValue;
		
		Integer intObject = GetInt32(key, itemName);
		if (intObject != null)
		{
			result = intObject;
		}
			
		return result;
	}
	
	/**
	 * get a String value form config
	 *  
	 * @param key
	 * @param itemName
	 * @return value
	 */
	public static String GetString(WfConfigKeyItf key, String itemName) throws WfException
	{
		return key.GetString(itemName);
	}

	/**
	 * get a String value form config - replace missing item with default
	 *  
	 * @param key
	 * @param itemName
	 * @param defaultValue
	 * @return value
	 */
	public static String GetSafeString(WfConfigKeyItf key, String itemName, String defaultValue) throws WfException
	{
		String str = GetString(key, itemName);
		
		// Only a null result is replaced by the default; any other string, empty included, is
		// returned unchanged.
		return (str != null) ? str : defaultValue;
	}
	
	/**
	 * Retrieve white listed SSIDs
	 */
	public ArrayList<WfStringAdapter> GetWhiteList() throws WfException
	{
		final String path = "/wefi/white";
		WfConfigKeyItf listKey = mConfig.GetItemByAbsolutePath(path);
		WfConfigArrayItf confArray = null;
		
		// A missing white-list branch is an error here, not an empty list.
		if (listKey == null)
		{
			throw new WfException("Cannot find white supplier");
		}
		
		try
		{
			// The key is opened before its sub-array is read; if the array is missing, the
			// exception is thrown inside the try, so finally still closes the key.
			listKey.Open();
			confArray = listKey.GetSubArray("list");
			if (confArray == null)
			{
				throw new WfException("items array not initialized");
			}
			else
			{
				confArray.Open();
			}

			// Filled only after both the key and the array are open; both are closed before the
			// caller gets the list.
			ArrayList<WfStringAdapter> data = new ArrayList<WfStringAdapter>();
			ConvertWhiteList(confArray, data);
			
			return data;
		}
		finally
		{
			Close(listKey, confArray);
		}
	}
	
	/**
	 * Get install-time parameters
	 */
	@Override
	public WfInstallParamsItf GetInstallParams() throws WfException
	{
		final String path = "/wefi/install_params";
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath(path);
		
		if (key == null)
		{
			throw new WfException("Cannot find intall params key");
		}
		
		WfInstallParams params = WfInstallParams.Create(key);
		
		WfInstallParamsItf itf = params;
		return itf;
	}
	
	/**
	 * Get user-setable preferences
	 */
	@Override
	public WfPreferencesItf GetPreferencesConfig() throws WfException
	{
		final String path = "/wefi/preferences";
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath(path);
		
		if (key == null)
		{
			throw new WfException("Cannot find preferences key");
		}
		
		// Setup premium deny time out one time only
		if (mPremiumDenyPeriod == 0)
		{
			// Get from config
			WfInstallParamsItf installParams = GetInstallParams();
			
			// Close runs even when reading the period throws, so the install params key is not
			// left open.
			try
			{
				installParams.Open();
				
				// The field is static, so the first nonzero value read serves every wrapper
				// instance. A configured period of 0 leaves it at 0, and it is read again on each
				// call.
				mPremiumDenyPeriod = installParams.GetPremiumDenyPeriod();
			}
			finally
			{
				installParams.Close();
			}
		}
		
		// Every call returns a new preferences object over the same key, and the caller must open
		// and close it.
		WfPreferences prefs = WfPreferences.Create(key, mPremiumDenyPeriod);
		
		WfPreferencesItf itf = prefs;
		return itf;
	}
	
	/**
	 * Get Global configuration
	 */
	@Override
	public WfGlobalConfigItf GetGlobalConfig() throws WfException
	{
		final String path = "/wefi/general";
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath(path);
		
		if (key == null)
		{
			throw new WfException("Cannot find cross platform key");
		}
		
		WfGlobalConfig config = WfGlobalConfig.Create(key);
		
		WfGlobalConfigItf itf = config;
		return itf;
	}
	
	/**
	 * Get runtime configuration
	 */
	@Override
	public WfRuntimeConfigItf GetRuntimeConfig() throws WfException
	{
		final String path = "/wefi/runtime";
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath(path);
		
		if (key == null)
		{
			throw new WfException("Cannot find runtime key");
		}
		
		// The runtime object gets the whole config as well as its own branch key.
		WfRuntimeConfig runtime = WfRuntimeConfig.Create(mConfig, key);
		
		WfRuntimeConfigItf itf = runtime;
		return itf;
	}
	
	/**
	 * Get confidential configuration
	 */
	@Override
	public WfConfidentialConfigItf GetConfidentialConfig() throws WfException
	{
		final String path = "/wefi/confidential";
		WfConfigKeyItf key = mConfig.GetItemByAbsolutePath(path);
		
		if (key == null)
		{
			throw new WfException("Cannot find confidential key");
		}
		
		WfConfidentialConfig config = WfConfidentialConfig.Create(key);
		
		WfConfidentialConfigItf itf = config;
		return itf;
	}
	
	/**
	 * Obtain a Premium Resolver
	 */
	@Override
	public WfPremiumResolverItf GetPremiumResolver() throws WfException
	{
		WfPremiumResolver ret = WfPremiumResolver.Create(mConfig);
		
		WfPremiumResolverItf retItf = ret;
		return retItf;
	}
	
	/**
	 * Convert confArray to data
	 * 
	 * @param confArray
	 * @param data
	 * @throws WfException 
	 */
	private void ConvertWhiteList(WfConfigArrayItf confArray, ArrayList<WfStringAdapter> data) throws WfException
	{
		WfConfigKeyItf itemKey = null;
		
		try
		{
			int size = confArray.Size();
			for (int i = 0; i < size; i++)
			{
				itemKey = confArray.GetItem(i);
				// Null entries are skipped, so the list can be shorter than the array size.
				if (itemKey == null)
				{
					continue;
				}
				
				itemKey.Open();
				
				final String ssid = itemKey.GetString("name");
				// Items with no name add nothing to the list.
				if (ssid != null)
				{
					WfStringAdapter adapter = WfStringAdapter.Create(ssid);
					data.add(adapter);
					
					itemKey.Close();
				}
			}
		}
		finally
		{
			// Closes the item key fetched last, so an exception thrown while reading it does not
			// leave it open.
			Close(itemKey);
		}
	}
	
	/**
	 * Constructor
	 *  
	 * @param configItf
	 */
	private WfConfigWrapper(WfConfigItf configItf)
	{
		mConfig = configItf;
		
		// The field is set before this check, but the exception means Create never returns a
		// wrapper without a config.
		if (configItf == null)
		{
			throw new IllegalArgumentException();
		}
	}
	
	private void Close(WfConfigKeyItf key)
	{
		if (key != null)
		{
			key.Close();
		}
	}
	
	/**
	 * The array is closed before the key that holds it; either may be null when opening failed
	 * early.
	 */
	private void Close(WfConfigKeyItf listKey, WfConfigArrayItf array)
	{
		if (array != null)
		{
			array.Close();
		}
		
		if (listKey != null)
		{
			listKey.Close();
		}
	}

	/**
	 * Shared root of every branch looked up by absolute path.
	 */
	private WfConfigItf mConfig;
	// Save for premium timeout
	private static long mPremiumDenyPeriod = 0;
}
