/*
 * Makes sure each configuration branch under /wefi exists and holds usable values before the rest
 * of the program reads it. LoadBranches builds a one-shot instance that walks seven branches in a
 * fixed order. For each branch it reuses a supplier already registered with the config interface,
 * or creates a file-backed supplier and registers it. It then opens the key, fills in or replaces
 * missing or out-of-range items with defaults, and closes every key it opened in finally blocks.
 * Install params come before preferences, whose defaults are read through the wrapper's install
 * params, and a failure is logged with its section name and rethrown.
 */
package com.bratenor.conf;

import com.bratenor.conf.wrap.WfConfigWrapperItf;
import com.bratenor.conf.wrap.WfInstallParamsItf;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.file.FileFactoryItf;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TEncType;
import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.WfLog;
import com.bratenor.types.conf.TSpotHandling;
import com.bratenor.types.hes.TConnFilter;
import com.bratenor.xcpt.WfException;

import java.io.IOException;
import java.util.ArrayList;

class WfCpInitConfig implements WfUnknownItf
{
	/**
	 * Registry of suppliers keyed by absolute path; used to look up, register and create keys.
	 */
	private WfConfigItf mConfigItf;
	private static final  String mModule = "WfConfig";
	/**
	 * Joined to "premium.bin" by plain concatenation with no separator added, and also handed to
	 * every file supplier.
	 */
	private String mWefiRootDir;
	private WfConfigNotifyItf mConfigNotifyItf;

	/**
	 * Static entry point; the instance lives only for this call, so mFoundHomeSite starts false on
	 * each load.
	 */
	public static void LoadBranches(WfConfigItf configItf, WfConfigNotifyItf configNotifyItf,
			                        String wefiRootDir) throws WfException
	{
		WfCpInitConfig self = new WfCpInitConfig(configItf, configNotifyItf, wefiRootDir);
		self.DoLoadBranches();
	} 
	
	private void DoLoadBranches() throws WfException
	{
		// Holds the name of the step now running, so the log entry names the branch that failed.
		String location = "";
		
		try
		{
			location = "Install params";
			LoadInstallParamsData();
		    location = "General";
			LoadGeneralData();
			location = "Premium";
			LoadPremiumData();
			location = "White";
			LoadWhiteData();
			location = "Preference";
			LoadPreferencesData();
			location = "Runtime";
			LoadRuntimeData();
			location = "Confidential";
			LoadWeFiParams();
		}
		catch (WfException e)
		{
			// The same exception is rethrown after logging, so callers still see the original
			// message.
			LogConfigError(location);
			throw e;
		}
	}

	private static void LogConfigError(String section)
	{
		// Nothing is logged when the log level is below 1.
		if (WfLog.mLevel >= 1)
			WfLog.Err(mModule, new StringBuilder("Got exception while trying to " +
					                      "load configuration [").append(section).append("]"));
	}

	private void LoadWeFiParams() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/confidential", "wefi_params.bin", TEncType.PLAIN);
		VerifyWeFiParams(key);
	}

	private void LoadRuntimeData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/runtime", "runtime.ini", TEncType.PLAIN);
		VerifyRuntimeData(key);
	}

	private void LoadPreferencesData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/preferences", "preferences.ini", TEncType.PLAIN);
		VerifyPreferencesData(key);
	}

	private void LoadInstallParamsData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/install_params", 
				"install_params.ini", TEncType.PLAIN);
		VerifyInstallParamsData(key);
	}

	private void LoadPremiumData() throws WfException
	{
		// The premium branch is optional: with no premium.bin, or one of 128 bytes or less, it is
		// skipped entirely.
		if (ValidPremiumFile())
		{
			WfConfigKeyItf key = LoadFileSupplier("/wefi/premium", "premium.bin", TEncType.AES_CBC_PKCS5);
			VerifyPremiumData(key);
		}
	}

	/**
	 * Returns false when the file is missing, no larger than 128 bytes, or when any IOException
	 * occurs, which is swallowed. A WfException from the file layer still propagates, and Close
	 * runs in every case.
	 */
	private boolean ValidPremiumFile() throws WfException
	{
		FileFactoryItf fileFactory = FileGlobals.GetFactory();
		FileMgrItf fileMgr = null;
		ReadFileItf file = null;
		boolean result = false;

		try
		{
			fileMgr = fileFactory.CreateFileMgr();
			fileMgr.Open();
			StringBuilder sb = new StringBuilder(mWefiRootDir);
			sb.append("premium.bin");
			String fileName = sb.toString();
			if (fileMgr.FileExists(fileName))
			{
				file = fileMgr.AllocateReadFile();
				file.Open(fileName);
				// Only a premium file larger than 128 bytes is considered valid
				if (file.GetSize() > 128)
					result = true;
			}
		}
		catch(IOException e)
		{
		}
		finally
		{
			Close(fileMgr, file);
		}

		return result;
	}

	/**
	 * Closes the file before its manager, ignoring an IOException from the file; either argument
	 * may be null.
	 */
	private static void Close(FileMgrItf fileMgr, ReadFileItf file)
	{
		if (file != null)
		{
			try 
			{
				file.Close();
			}
			catch (IOException e) 
			{
			}
		}

		if (fileMgr != null)
			fileMgr.Close();
	}

	private void LoadWhiteData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/white", "white.bin", TEncType.PLAIN);
		VerifyWhiteData(key);
	}

	private void LoadGeneralData() throws WfException
	{
		WfConfigKeyItf key = LoadFileSupplier("/wefi/general", "general.ini", TEncType.PLAIN);
		VerifyGeneralData(key);
	}

	private WfCpInitConfig(WfConfigItf configItf, WfConfigNotifyItf configNotifyItf, 
			               String wefiRootDir)
	{
		mConfigItf = configItf;
		mConfigNotifyItf = configNotifyItf;
		mWefiRootDir = wefiRootDir;
	}

	/**
	 * The path serves both as the registry key and as the supplier's location in the tree. A
	 * second load of the same path reuses the registered supplier instead of rereading the file.
	 * An IOException while creating the supplier becomes a WfException whose message carries the
	 * original.
	 */
	private WfConfigKeyItf LoadFileSupplier(String path, 
								            String filaname,
								            TEncType encType) 
		throws WfException
	{
		WfConfigKeyItf key;

		if (mConfigItf.HasSupplier(path))
		{
			key = mConfigItf.GetItemByAbsolutePath(path);
		}
		else
		{
			WfFileConfigSupplier supplier = null;
			try 
			{
				supplier = WfFileConfigSupplier.Create(mConfigItf, mConfigNotifyItf, mWefiRootDir, filaname, path, encType);
			}
			catch (IOException e) 
			{
				throw new WfException("Failed to load config file: " + e.toString());
			}
			key = supplier;
			// Registration happens only after creation succeeds, so a failed file is never
			// registered.
			mConfigItf.AddSupplier(path, key);
		}

		return key;
	}

	/**
	 * Example for session_grace: a stored value of 100000 is below the 180000 minimum and is
	 * replaced by 570000, while 300000 is kept.
	 */
	private void VerifyRuntimeData(WfConfigKeyItf key) throws WfException
	{
		WfConfigKeyItf inetTestKey = null;
		WfConfigKeyItf connFilterKey = null;
		WfConfigKeyItf wifiPolicyKey = null;
		WfConfigArrayItf sitesKey = null;
		WfConfigKeyItf opnKey = null;

		try
		{
			key.Open();

			VerifyInt32Item(key, "session_grace", 
				180000,
				600000, 570000);
			VerifyInt64Item(key, "server_talk_interval", 180000L);
			VerifyBooleanValue(key, "server_talk_interval_auto_update", true);
			VerifyStringItem(key, "bandwidth_url", "http://cdn-download.poc.example/bigfile.bin");
			VerifyStringItem(key, "latency_host", "cdn-test.poc.example");

			inetTestKey = VerifyChildNode(key, "inet_test");
			inetTestKey.Open();
			VerifyChildNode(inetTestKey, "sites");
			sitesKey = inetTestKey.GetSubArray("sites");
			// VerifyChildNode has just ensured "sites" exists, but if it is not readable as an
			// array the load fails here.
			if (sitesKey == null)
				throw new WfException("the sites configuration key is missing");
			sitesKey.Open();
			VerifyInternetSites(sitesKey);

			connFilterKey = VerifyChildNode(key, "conn_filter");
			connFilterKey.Open();
			// Uses the TConnFilter overload, which checks the "server" item against opn, wespot
			// and favorite.
			VerifyConnFilterUserValue(connFilterKey, TConnFilter.CFR_WESPOT);

			// The wifi policy key is created by absolute path through the config interface rather
			// than as a child of the runtime key.
			wifiPolicyKey = mConfigItf.CreateByAbsolutePath(WiFiPolicyPath());
			wifiPolicyKey.Open();
			VerifyInt32Item(wifiPolicyKey, "rssi_min", -1000, 1000, -120);
			VerifyInt32Item(wifiPolicyKey, "rssi_max", -1000, 1000, 100);

			opnKey = VerifyChildNode(key, "opn");
			opnKey.Open();
			VerifyChildNode(opnKey, "realms");
		}
		finally
		{
			// The array is closed first and the runtime key last; keys never assigned are still
			// null and are skipped.
			CloseKeys(sitesKey, inetTestKey, connFilterKey, wifiPolicyKey, opnKey, key);
		}
	}

	/**
	 * Produces "/wefi/runtime/policy/wifi".
	 */
	private static String WiFiPolicyPath()
	{
		StringBuilder sb = new StringBuilder("/wefi/runtime");
		sb.append('/').append("policy");
		sb.append('/').append("wifi");
		return sb.toString();
	}

	/**
	 * Set by IsSiteOk when any site has a non-empty body. It is never reset within one instance.
	 */
	private boolean mFoundHomeSite;

	/**
	 * All-or-nothing check: an empty list, any failing site, or a list where no site has a body is
	 * replaced wholesale by the defaults. Example: two sites that have only header_name and
	 * header_value all pass, but no home site is found, so both are replaced.
	 */
	private void VerifyInternetSites(WfConfigArrayItf sitesKey) throws WfException
	{
		int numSites = sitesKey.Size();

		if (numSites >= 1)
		{
			for(int i = 0; i < numSites; i++)
			{
				WfConfigKeyItf siteItf = sitesKey.GetItem(i);
				boolean isSiteOk = VerifySingleSite(siteItf);

				if (!isSiteOk)
				{
					CreateDefaultSitesConfiguration(sitesKey);
					return;
				}
			}

			if (!mFoundHomeSite)
				CreateDefaultSitesConfiguration(sitesKey);
		}
		else
		{
			CreateDefaultSitesConfiguration(sitesKey);
		}
	}

	/**
	 * Any WfException while opening or reading counts as a bad site; the site key is closed either
	 * way.
	 */
	private boolean VerifySingleSite(WfConfigKeyItf siteItf)
	{
		boolean verified;

		try
		{
			siteItf.Open();
			verified = IsSiteOk(siteItf);
		}
		catch (WfException e)
		{
			return false;
		}
		finally
		{
			Close(siteItf);
		}

		return verified;
	}

	/**
	 * Needs a non-empty name and url, plus either a non-empty body, which also marks a home site,
	 * or both non-empty header_name and header_value.
	 */
	private boolean IsSiteOk(WfConfigKeyItf siteItf) throws WfException
	{
		boolean ok = false;
		if (VerifyStringItemExists(siteItf, "name") &&
			VerifyStringItemExists(siteItf, "url"))
		{
			if (VerifyStringItemExists(siteItf, "body"))
			{
				mFoundHomeSite |= true;
				ok = true;
			}
			else
			{
				if (VerifyStringItemExists(siteItf, "header_name") &&
					VerifyStringItemExists(siteItf, "header_value"))
				{
					ok = true;
				}
			}
		}

		return ok;
	}

	private void CreateDefaultSitesConfiguration(WfConfigArrayItf sitesKey) throws WfException
	{
		// Clears existing entries first, so the list ends with exactly three sites. Each has a
		// body, so the home-site rule is met.
		sitesKey.RemoveAll();
		WfConfigKeyItf item0 = null;
		WfConfigKeyItf item1 = null;
		WfConfigKeyItf item2 = null;

		try
		{
			item0  = sitesKey.AddItem();
			item1 = sitesKey.AddItem();
			item2 = sitesKey.AddItem();

			item0.Open();
			item0.SetString("name", "Test CDN");
			item0.SetString("url", "http://cdn-test.example/test.html");
			item0.SetString("body", "makat shemesh 4");

			item1.Open();
			item1.SetString("name", "Test CDN 1");
			item1.SetString("url", "http://cdn1-test.example/test.html");
			item1.SetString("body", "makat shemesh 4");

			item2.Open();
			item2.SetString("name", "Test CDN 2");
			item2.SetString("url", "http://cdn2-test.example/test.html");
			item2.SetString("body", "makat shemesh 4");
		}
		finally
		{
			CloseKeys(item0, item1, item2);
		}
	}

	/**
	 * Only ensures "cnc" exists, defaulting to 0; no range is checked.
	 */
	private void VerifyWeFiParams(WfConfigKeyItf key) throws WfException
	{
		try
		{
			key.Open();
			VerifyInt64Item(key, "cnc", 0L);
		}
		finally
		{
			Close(key);
		}
	}

	/**
	 * Install params are read and closed before the preferences key is opened, and each handle is
	 * set to null after an early close. The finally block therefore closes only what is still
	 * open.
	 */
	private void VerifyPreferencesData(WfConfigKeyItf key) throws WfException
	{
		WfInstallParamsItf installParams = null;
		WfPreferencesItf prefs = null;

		try
		{
			WfConfigWrapperItf wrapper = mConfigItf.GetWrapper();

			installParams = wrapper.GetInstallParams();
			installParams.Open();
			// These three values become the defaults applied below, so preferences inherit
			// whatever install params hold after their own verification.
			TConnFilterUser defaultConnFilterUser = installParams.GetDefaultConnFilterUser();
			TSpotHandling defaultPremiumHandling = installParams.GetPremiumHandling();
			TSpotHandling defaultNonPublicHandling = installParams.GetNonPublicHandling();
			installParams.Close();
			installParams = null;

			key.Open();
			VerifyBooleanValue(key, "connect_wifi", true);
			VerifyBooleanValue(key, "connect_cell", true);
			VerifyBooleanValue(key, "accept_terms_detect", true);
			VerifyBooleanValue(key, "accept_terms_connect", false);
			VerifyBooleanValue(key, "sign_in_detect", true);
			VerifyBooleanValue(key, "sign_in_connect", false);
			VerifyConnFilterUserValue(key, defaultConnFilterUser);
			VerifyNonPublicHandlingField(key, defaultNonPublicHandling);
			VerifyChildNode(key, "spots");
			key.Close();
			key = null;

			// Premium handling is checked through the preferences wrapper rather than the raw key.
			prefs = wrapper.GetPreferencesConfig();
			prefs.Open();
			VerifyPremiumHandling(prefs, defaultPremiumHandling);
		}
		finally
		{
			Close(installParams, prefs, key);
		}
	}

	/**
	 * Defaults: user_conn_filter is server, premium is connect, non_public is deny, and a
	 * premium_list child is ensured.
	 */
	private void VerifyInstallParamsData(WfConfigKeyItf key) throws WfException
	{
		try
		{
			key.Open();
			VerifyConnFilterUserValue(key, TConnFilterUser.CFU_SERVER);
			VerifyPremiumHandlingField(key, TSpotHandling.CHN_CONNECT);
			VerifyNonPublicHandlingField(key, TSpotHandling.CHN_DENY);
			VerifyChildNode(key, "premium_list");
		}
		finally
		{
			Close(key);
		}
	}

	private void VerifyPremiumData(WfConfigKeyItf key) throws WfException
	{
		try
		{
			key.Open();
			VerifyChildNode(key, "providers");
		}
		finally
		{
			Close(key);
		}
	}

	private void VerifyWhiteData(WfConfigKeyItf key) throws WfException
	{
		try
		{
			key.Open();
			VerifyChildNode(key, "list");
		}
		finally
		{
			Close(key);
		}
	}

	/**
	 * Validates the "server" item, with the enum default turned into its string form.
	 */
	private void VerifyConnFilterUserValue(WfConfigKeyItf key, TConnFilter defaultValue) throws WfException
	{
		ArrayList<WfStringAdapter> validValues = new ArrayList<WfStringAdapter>();
		validValues.add(WfStringAdapter.Create("opn"));
		validValues.add(WfStringAdapter.Create("wespot"));
		validValues.add(WfStringAdapter.Create("favorite"));

		VerifyStringItemValues(key, "server", validValues, WfConfEnumStr.TConnFilter2String(defaultValue));
	}

	/**
	 * Validates "user_conn_filter" against none and server.
	 */
	private void VerifyConnFilterUserValue(WfConfigKeyItf key, TConnFilterUser defaultValue) throws WfException
	{
		ArrayList<WfStringAdapter> validValues = new ArrayList<WfStringAdapter>();
		validValues.add(WfStringAdapter.Create("none"));
		validValues.add(WfStringAdapter.Create("server"));

		VerifyStringItemValues(key, "user_conn_filter", validValues, WfConfEnumStr.TConnFilterUser2String(defaultValue));
	}

	private void VerifyPremiumHandlingField(WfConfigKeyItf key, TSpotHandling defaultValue) throws WfException
	{
		VerifySpotHandlingField(key, "premium", defaultValue);
	}

	private void VerifyNonPublicHandlingField(WfConfigKeyItf key, TSpotHandling defaultValue) throws WfException
	{
		VerifySpotHandlingField(key, "non_public", defaultValue);
	}

	/**
	 * Both premium and non_public use the same three values: connect, deny and ask.
	 */
	private void VerifySpotHandlingField(WfConfigKeyItf key, String fieldName, TSpotHandling defaultValue) throws WfException
	{
		ArrayList<WfStringAdapter> validValues = SpotHandlingValidValues();
		VerifyStringItemValues(key, fieldName, validValues, WfConfEnumStr.TSpotHandling2String(defaultValue));
	}

	/**
	 * A WfException from the getter is taken as "no value", and only then is the default stored.
	 * An existing value is kept without further checks.
	 */
	private void VerifyPremiumHandling(WfPreferencesItf prefs, TSpotHandling defaultValue) throws WfException
	{
		boolean alreadyHasValue = true;

		try
		{
			prefs.GetPremiumHandling();
		}
		catch (WfException e)
		{
			alreadyHasValue = false;
		}

		if (!alreadyHasValue)
			prefs.SetPremiumHandling(defaultValue);
	}

	private ArrayList<WfStringAdapter> SpotHandlingValidValues()
	{
		ArrayList<WfStringAdapter> validValues = new ArrayList<WfStringAdapter>();
		validValues.add(WfStringAdapter.Create("connect"));
		validValues.add(WfStringAdapter.Create("deny"));
		validValues.add(WfStringAdapter.Create("ask"));
		return validValues;
	}
	
	/**
	 * Ensures the two bandwidth items and a default_server child with host and path; the child is
	 * created when absent.
	 */
	private void VerifyGeneralData(WfConfigKeyItf topKey) throws WfException
	{
		WfConfigKeyItf subKey = null;
		String defaultServerField = "default_server";

		try
		{
			topKey.Open();
			VerifyInt64Item(topKey, "bandwidth_skip", 0L);
			VerifyInt64Item(topKey, "bandwidth_duration", 15000L);
			subKey = topKey.GetSub(defaultServerField);
			if (subKey == null)
				subKey = topKey.CreateSub(defaultServerField);
			subKey.Open();
			VerifyStringItem(subKey, "host", "gk.example");
			VerifyStringItem(subKey, "path", "/remoting/HessianService");
		}
		finally
		{
			CloseKeys(topKey, subKey);
		}
	}

	/**
	 * The range is inclusive. A missing value, or one outside it, is overwritten with the default,
	 * and the default itself is not range-checked.
	 */
	private static void VerifyInt32Item(WfConfigKeyItf key, String itemName,
			                            int minValue, int maxValue, int defaultValue) throws WfException
	{
		Integer intObj = key.GetInt32(itemName);

		if (intObj == null || intObj < minValue || intObj > maxValue)
			key.SetInt32(itemName, defaultValue);
	}

	/**
	 * Only a missing value is replaced; any stored 64-bit value is accepted as is.
	 */
	private static void VerifyInt64Item(WfConfigKeyItf key, String itemName,
			long defaultValue) throws WfException
	{
		Long longObj = key.GetInt64(itemName);

		if (longObj == null)
			key.SetInt64(itemName, defaultValue);
	}

	/**
	 * Booleans are stored as int32 0 or 1. A stored 2 falls outside the range and is reset to the
	 * default.
	 */
	private static void VerifyBooleanValue(WfConfigKeyItf key, String itemName,
            boolean defaultValue) throws WfException
	{
		VerifyInt32Item(key, itemName, 0, 1, defaultValue ? 1 : 0);
	}

	/**
	 * Only a null value is replaced; an empty string is kept.
	 */
	private static void VerifyStringItem(WfConfigKeyItf key, String itemName,
			                             String defaultValue) throws WfException
	{
		if (key.GetString(itemName) == null)
			key.SetString(itemName, defaultValue);
	}

	/**
	 * Treats both null and the empty string as absent.
	 */
	private static boolean VerifyStringItemExists(WfConfigKeyItf key, String itemName)
		throws WfException
	{
		String value = key.GetString(itemName);
		boolean exists = value != null && !value.equals("");

		return exists;
	}

	/**
	 * The default is validated first, so a bad default fails loudly instead of being written. A
	 * stored value is then replaced when it is missing or matches no entry; matching is
	 * case-sensitive, so "Connect" is reset.
	 */
	private static void VerifyStringItemValues(WfConfigKeyItf key, String itemName,
			ArrayList<WfStringAdapter> validValues, String defaultValue) throws WfException
	{
		if (!MatchAgainstValues(defaultValue, validValues))
		{
			throw new WfException("Default value \"" + defaultValue + "\" is invalid");
		}

		String str = key.GetString(itemName);
		if (str == null || !MatchAgainstValues(str, validValues))
			key.SetString(itemName, defaultValue);
	}

	/**
	 * Gets or creates the child, but does not open it; callers that read it must call Open
	 * themselves.
	 */
	private static WfConfigKeyItf VerifyChildNode(WfConfigKeyItf key, String nodeName) throws WfException
	{
		WfConfigKeyItf child = key.GetSub(nodeName);
		if (child == null)
			child = key.CreateSub(nodeName);

		return child;
	}

	/**
	 * Linear scan using String.equals, so a null str matches nothing and returns false.
	 */
	private static boolean MatchAgainstValues(String str, 
                                              ArrayList<WfStringAdapter> validValues)
	{
		int size = validValues.size();
		boolean matched;

		for (int i = 0; i < size; i++)
		{
			WfStringAdapter adapter = validValues.get(i);
			String v = adapter.GetValue();
			if (v.equals(str))
			{
				matched = true;
				return matched;
			}
		}

		matched = false;
		return matched;
	}

	/**
	 * Every close helper below tolerates null arguments, so partly opened states can be closed
	 * safely in finally blocks.
	 */
	private static void CloseKeys(WfConfigArrayItf arr, WfConfigKeyItf key1,
			WfConfigKeyItf key2, WfConfigKeyItf key3, WfConfigKeyItf key4, 
			WfConfigKeyItf key5)
	{
		CloseArray(arr);
		Close(key1);
		Close(key2);
		Close(key3);
		Close(key4);
		Close(key5);
	}

	private static void CloseKeys(WfConfigKeyItf key0, WfConfigKeyItf key1, WfConfigKeyItf key2)
	{
		Close(key0);
		Close(key1);
		Close(key2);
	}

	private static void CloseKeys(WfConfigKeyItf key0, WfConfigKeyItf key1)
	{
		Close(key0);
		Close(key1);
	}

	/**
	 * Closes install params, then preferences, then the key, skipping any that are null.
	 */
	private static void Close(WfInstallParamsItf installParams,
                              WfPreferencesItf prefs, WfConfigKeyItf key)
	{
		if (installParams != null)
			installParams.Close();
		if (prefs != null)
			prefs.Close();
		Close(key);
	}

	private static void Close(WfConfigKeyItf key)
	{
		if (key != null)
			key.Close();
	}

	private static void CloseArray(WfConfigArrayItf arr)
	{
		if (arr != null)
			arr.Close();
	}
}
