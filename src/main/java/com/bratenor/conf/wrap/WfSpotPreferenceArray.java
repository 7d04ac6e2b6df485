/*
 * Stores and reads per-network user preferences as items of a wrapped configuration array. Each
 * item is a key holding string fields: "ssid" or "bssid", plus "attr", "affinity" and "enc_mode".
 * Create builds the wrapper and runs Construct, which fills three static lookup tables; the
 * ConfigValue overloads use them to turn enum values into stored strings, and the ConfigValue2*
 * methods turn strings back when PrefFromKey rebuilds a preference. Add, get and remove calls
 * first check that the array has been opened through Open, and each item key is opened for one
 * call and closed in a finally block. SSID items carry all four fields, BSSID items only the BSSID
 * and the preference.
 */
package com.bratenor.conf.wrap;

import com.bratenor.conf.WfConfigArrayItf;
import com.bratenor.conf.WfConfigKeyItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

public class WfSpotPreferenceArray 
				implements WfSpotPreferenceArrayItf 
{
	//===========================================================================================
	// WfSpotPreferenceArray.ImplMembers
	//===========================================================================================
	private static ArrayList<WfSpotPrefAttr>  mPrefAttrs    = null;
	/**
	 * Like mPrefAttrs, these static tables are filled by the first Construct call and shared by
	 * all instances; lookups scan them in insertion order, so the first matching entry wins.
	 */
	private static ArrayList<WfAffinityString> mAffinityStrings = null;
	private static ArrayList<WfEncModeString>  mEncModeStrings  = null;
	
	/**
	 * Wrapped configuration array; Open, Close, IsOpen and Size pass straight through to it, and
	 * this class adds the open check and the field encoding.
	 */
	private WfConfigArrayItf       mConfigArray;
	//===========================================================================================
	// WfSpotPreferenceArray.Construction
	//===========================================================================================
	public static WfSpotPreferenceArray Create(
										WfConfigArrayItf  configArray)
	{
		WfSpotPreferenceArray		self; 
	
		// Construct must run before any ConfigValue lookup, because the static tables stay null
		// until then; the private constructor leaves Create as the only way to build an instance,
		// so this order always holds.
		self = new WfSpotPreferenceArray(configArray);
		self.Construct();
		return self; 
	}

	//===========================================================================================
	// WfSpotPreferenceArray.WfSpotPreferenceArrayItf_Implementation
	//===========================================================================================
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#AddSpotPreference(com.bratenor.types.Ssid, com.bratenor.types.core.TUserPreference, com.bratenor.types.TAffinity, com.bratenor.types.hes.TEncMode)
	 */
	public void AddSpotPreference(
								Ssid 				  								ssid, 
								TUserPreference 									pref,
								TAffinity 											affinity,
								TEncMode 			  								encMode) 
												throws WfException
	{
		String							ssidStr;
		WfConfigKeyItf					prefKey = null;
			
		VerifyOpen("Add");
				
		// ENC_UNKNOWN has no entry in the encryption table; rejecting it here keeps an SSID item
		// from being written without "enc_mode", which PrefFromKey refuses when reading the item
		// back.
		if (encMode == TEncMode.ENC_UNKNOWN)
			throw new WfException("Cannot add spot preference without encryption mode");

		try
		{  
			// AddItem appends a new key, which must be opened before its fields can be set.
			prefKey = mConfigArray.AddItem();
			prefKey.Open();
			
			ssidStr = ssid.toString();
			prefKey.SetString("ssid",        ssidStr);  
			// Enum values are stored as their table strings, e.g. UPRF_HOMESPOT as "home",
			// APA_WORKPLACE as "work", ENC_WPA2 as "wpa2"; a value missing from a table raises
			// WfException here.
			prefKey.SetString("attr",        ConfigValue(pref));
			prefKey.SetString("affinity",    ConfigValue(affinity));
			prefKey.SetString("enc_mode",    ConfigValue(encMode));
		}
		catch(WfException x)
		{
			// Any failure is rethrown with a prefixed message; the original exception's text is
			// kept through x.toString().
			throw new WfException("Failed to add preference: " + x.toString());
		}
		finally
		{  
			// Runs on success and failure alike; prefKey is still null if AddItem threw, and
			// SafeCloseKey skips null.
			SafeCloseKey(prefKey);
		} // finally
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#AddSpotPreferenceBc(com.bratenor.types.Bssid, com.bratenor.types.core.TUserPreference)
	 */
	public void AddSpotPreferenceBc(
								Bssid								bssid, 
								TUserPreference 					pref) 
												throws WfException
	{
		String							bssidStr;
		WfConfigKeyItf					prefKey = null;
			
		VerifyOpen("Add (BC)");
				
		// UPRF_NONE is rejected for BSSID items, whereas AddSpotPreference accepts it and stores
		// it as "none".
		if (pref == TUserPreference.UPRF_NONE)
			throw new WfException("Cannot add preference \"NONE\"");

		try
		{  
			prefKey = mConfigArray.AddItem();
			prefKey.Open();
			
			// Only "bssid" and "attr" are written; PrefFromKey treats the presence of "bssid" as
			// the mark of this kind of item.
			bssidStr = bssid.toString();
			prefKey.SetString("bssid",       bssidStr);  
			prefKey.SetString("attr",        ConfigValue(pref));
		}
		catch(WfException x)
		{
			throw new WfException("Failed to add preference: " + x.toString());
		}
		finally
		{  
			SafeCloseKey(prefKey);
		} // finally
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#Close()
	 */
	public void Close() 
	{
		mConfigArray.Close();
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#GetSpotPreference(int)
	 */
	public WfSpotPreferenceItf GetSpotPreference(
						int 			  									ix) 
																			throws WfException
	{
		WfConfigKeyItf								prefKey = null;
		WfSpotPreferenceItf							pref;
		
		VerifyOpen("get");
		
		try
		{
			prefKey = mConfigArray.GetItem(ix);
			prefKey.Open();

			// There is no catch here: errors from GetItem, Open or the decoding in PrefFromKey
			// reach the caller unchanged, after the key is closed.
			pref    = PrefFromKey(prefKey);
		}
		finally
		{
			SafeCloseKey(prefKey);
		}
		return pref;
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#IsOpen()
	 */
	public boolean IsOpen() 
	{
		return mConfigArray.IsOpen();
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#Open()
	 */
	public void Open() throws WfException 
	{
		mConfigArray.Open();
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#RemoveAll()
	 */
	public void RemoveAll() throws WfException 	
	{
	 	VerifyOpen("RemoveAll");
		
	 	mConfigArray.RemoveAll();
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#RemoveSpotPreference(int)
	 */
	public void RemoveSpotPreference(
						int 				  							ix) 
																		throws WfException
	{
		VerifyOpen("RemoveSpotPreference");
		mConfigArray.RemoveItem(ix);
	}
	/* (non-Javadoc)
	 * @see com.bratenor.conf.wrap.WfSpotPreferenceArrayItf#Size()
	 */
	public int Size() 
	{
		// Not guarded by the open check; it returns whatever the wrapped array reports.
		return  mConfigArray.Size();
	}
	//===========================================================================================
	// WfSpotPreferenceArray.Aux
	//===========================================================================================
	private WfSpotPreferenceArray(
								WfConfigArrayItf  		configArray)
	{
		mConfigArray = configArray;
	}
	private void Construct()
	{
		// Each table is built only while its static field is still null, so later instances reuse
		// the tables built by the first.
		if (mPrefAttrs == null)
		{
			mPrefAttrs = new ArrayList<WfSpotPrefAttr> ();
			// "home" appears in both the preference and the affinity tables; they are separate
			// lists, so the same string decodes according to the field it came from.
			AddPrefAttr(TUserPreference.UPRF_HOMESPOT, "home");
			AddPrefAttr(TUserPreference.UPRF_BLACKLIST, "deny");
			AddPrefAttr(TUserPreference.UPRF_NONE, "none");
		}
		if (mAffinityStrings == null)
		{
			mAffinityStrings = new ArrayList<WfAffinityString>();
			AddAffinityString(TAffinity.APA_HOME_OR_FRIEND, "home");
			AddAffinityString(TAffinity.APA_WORKPLACE, "work");
			AddAffinityString(TAffinity.APA_NONE, "none");
		}
		if (mEncModeStrings == null)
		{
			mEncModeStrings = new ArrayList<WfEncModeString>();
			// ENC_UNKNOWN is not listed, so ConfigValue(TEncMode) throws for it.
			AddEncModeString(TEncMode.ENC_NONE, "none");
			AddEncModeString(TEncMode.ENC_WEP, "wep");
			AddEncModeString(TEncMode.ENC_WPA, "wpa");
			AddEncModeString(TEncMode.ENC_WPA2, "wpa2");
			AddEncModeString(TEncMode.ENC_WPA2_ENTERPRISE, "wpa2-enterprise");
		}
	}
	private void AddPrefAttr(
							   TUserPreference 	 				pref,
							   String 							configAttr)
	{
		WfSpotPrefAttr								item;
		
		item = WfSpotPrefAttr.Create(pref, configAttr);
		mPrefAttrs.add(item);
	}
	private void AddAffinityString(
								TAffinity	 				aff,
								String						configValue)
	{
		WfAffinityString						item;
		
		item = WfAffinityString.Create(aff, configValue);
		mAffinityStrings.add(item);
	}
	private void AddEncModeString(
								TEncMode	 				encMode,
								String						configValue)
	{
		WfEncModeString							item;
		
		item = WfEncModeString.Create(encMode, configValue);
		mEncModeStrings.add(item);
	}
	/**
	 * Linear search comparing enum identity; e.g. UPRF_BLACKLIST matches the second entry and
	 * yields "deny".
	 */
	private String ConfigValue(
							TUserPreference							pref)
												throws WfException
	{
		WfSpotPrefAttr								item;
		int											ix;
		int											count = mPrefAttrs.size();
		
		for(ix = 0; ix < count; ++ix)
		{
			item = mPrefAttrs.get(ix);
			if (item.GetPref() == pref)
				return item.GetConfigAttr();
		}

		// not found
		throw new WfException("UserPreference " + pref + " does not have a configuration value");
	}
	private String ConfigValue(
							TAffinity							affinity)
												throws WfException
	{
		WfAffinityString							item;
		int											ix;
		int											count = mAffinityStrings.size();
		
		for(ix = 0; ix < count; ++ix)
		{
			item = mAffinityStrings.get(ix);
			if (item.GetAffinity() == affinity)
				return item.GetConfigValue();
		}

		// not found
		throw new WfException("Affinity " + affinity + " does not have a configuration value");
	}
	private String ConfigValue(
							TEncMode							encMode)
													throws WfException
	{
		WfEncModeString								item;
		int											ix;
		int											count = mEncModeStrings.size();
		
		for(ix = 0; ix < count; ++ix)
		{
			item = mEncModeStrings.get(ix);
			if (item.GetEncMode() == encMode)
				return item.GetConfigValue();
		}

		// not found
		throw new WfException("TEncMode " + encMode + " does not have a configuration value");
	}
	/**
	 * Reverse lookup by exact, case-sensitive string equality: "deny" gives UPRF_BLACKLIST, while
	 * "Deny" throws. configValue must be non-null; PrefFromKey checks it before calling.
	 */
	private static TUserPreference ConfigValue2TUserPreference(
							String								configValue)
														throws WfException
	{
		WfSpotPrefAttr								attr;
		int											ix;
		int											count = mPrefAttrs.size();
		
		for(ix = 0; ix < count; ++ix)
		{
			attr = mPrefAttrs.get(ix);
			if (configValue.equals(attr.GetConfigAttr()))
				return attr.GetPref();
		}
		// string could not be translated
		throw new WfException("Unknown user preference attribute: " + configValue);
	}
	/**
	 * Same scan for affinities: "work" gives APA_WORKPLACE, and an unlisted string throws.
	 */
	private static TAffinity ConfigValue2TAffinity(
							String								configValue)
														throws WfException
	{
		WfAffinityString				item;
		int								ix;
		int								count = mAffinityStrings.size();
				
		for(ix = 0; ix < count; ++ix)
		{
			item = mAffinityStrings.get(ix);
			String 	itemConfigValue = item.GetConfigValue();
			if (configValue.equals(itemConfigValue))
				return item.GetAffinity();
		}
		// could not translate
		throw new WfException("Unknown affinity value: " + configValue);
	}
	/**
	 * Full-string equality keeps "wpa2" from matching the "wpa2-enterprise" entry, so each stored
	 * value maps to exactly one mode.
	 */
	private static TEncMode ConfigValue2TEncMode(
							String								configValue)
												throws WfException
	{
		WfEncModeString 				item;
		int								ix;
		int								count = mEncModeStrings.size();
				
		for(ix = 0; ix < count; ++ix)
		{
			item = mEncModeStrings.get(ix);
			if (configValue.equals(item.GetConfigValue()))
				return item.GetEncMode();
		}
		// could not translate
		throw new WfException("Unknown EncMode value: " + configValue);
	}
	/**
	 * Null-tolerant close for finally blocks, where the key may never have been obtained.
	 */
	private static void SafeCloseKey(
							WfConfigKeyItf				key)
	{
		if (key != null)
			key.Close();
		
	}
	/**
	 * Shared guard: throws WfException naming the operation passed in who when the wrapped array
	 * is closed.
	 */
	private void VerifyOpen(
							String						who) 
												throws WfException 
	{
		if (mConfigArray.IsOpen() == false)
			throw new WfException("Verification array is not open (" + who + ")");
	}
	/**
	 * Decodes one opened key. A missing "attr" defaults to UPRF_NONE and a missing "affinity" to
	 * APA_NONE, but a missing "enc_mode" is an error for SSID items. When "bssid" is present the
	 * item is read as a BSSID preference and any ssid, affinity or enc_mode fields are ignored.
	 */
	private static WfSpotPreferenceItf PrefFromKey(
							  					WfConfigKeyItf		prefKey)
															throws WfException
	{
		String									bssidStr;
		String									ssidStr;
		Bssid									bssid;
		Ssid									ssid;
		String									attrStr;
		String									affinityStr;
		String									encModeStr;
		TUserPreference							userPref;
		TAffinity								affinity;
		TEncMode								encMode;
		WfSpotPreference						prefObj;
	
		bssidStr = prefKey.GetString("bssid");
		ssidStr = prefKey.GetString("ssid");
		attrStr = prefKey.GetString("attr");
		affinityStr = prefKey.GetString("affinity");
		encModeStr = prefKey.GetString("enc_mode");
		
		if (bssidStr == null  &&  ssidStr == null) 
			throw new WfException("Preference: both bssid and ssid are missing");
		
		userPref = TUserPreference.UPRF_NONE;
		if (attrStr != null)
			userPref = ConfigValue2TUserPreference(attrStr);		
		
		// Reaching here with bssidStr null means ssidStr is non-null, since the earlier check
		// threw when both were missing.
		if (bssidStr == null) 
		{
			ssid = Ssid.FromString(ssidStr);
					
			affinity = TAffinity.APA_NONE;
			if (affinityStr != null)
				affinity = ConfigValue2TAffinity(affinityStr);
			
			encMode = TEncMode.ENC_UNKNOWN;
			if (encModeStr == null)
				throw new WfException("Preference for SSID " + ssid.toString()
										+ " has no encryption type"); 
			encMode =	ConfigValue2TEncMode(encModeStr);
			
			prefObj = WfSpotPreference.Create(ssid, userPref, affinity, encMode);
		}
		else
		{
			// Bssid
			bssid = Bssid.FromString(bssidStr);
			
			prefObj = WfSpotPreference.Create(bssid, userPref);
		}
		return prefObj;
	}
}
