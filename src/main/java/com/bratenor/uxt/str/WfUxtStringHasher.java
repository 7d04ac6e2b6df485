/*
 * Assigns each distinct SSID, BSSID or application name an integer hash and remembers it in one of
 * three maps, one per kind, held by a lazily created singleton. Every lookup funnels through
 * GetHash. A string already in the map returns its stored hash; an unseen one is hashed with
 * String.hashCode, stored, and appended to the caller's list, so callers learn exactly which
 * strings are new. BSSIDs and application names are upper-cased first, so values differing only in
 * case share one entry, while SSIDs keep their case. The private constructor leaves the maps
 * unset; GetInstance runs Construct to create them.
 */
package com.bratenor.uxt.str;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

import java.util.ArrayList;
import java.util.HashMap;

public class WfUxtStringHasher implements WfUnknownItf {

	private HashMap<WfStringAdapter, WfUxtStringHash> mSsidMap;
	private HashMap<WfStringAdapter, WfUxtStringHash> mBssidMap;
	private HashMap<WfStringAdapter, WfUxtStringHash> mAppNameMap;
	private static WfUxtStringHasher mTheInstance;

	/********************************************************************************/
	/** Access */
	/********************************************************************************/

	public static WfUxtStringHasher GetInstance() {
		// The first call builds the instance and runs Construct before storing it, so the returned
		// object always has its three maps.
		if (mTheInstance == null) {
			WfUxtStringHasher self = new WfUxtStringHasher();
			self.Construct();
			mTheInstance = self;
		}
		return mTheInstance;
	}

	/********************************************************************************/
	/** Service functions */
	/********************************************************************************/

	public int HashSsid(Ssid ssid, ArrayList<WfUxtStringHash> newHashList) {
		String s = ssid.toString();
		return GetHash(mSsidMap, s, newHashList);
	}

	public int HashBssid(Bssid bssid, ArrayList<WfUxtStringHash> newHashList) {
		String s = bssid.toString();
		return GetUpperHash(mBssidMap, s, newHashList);
	}

	public int HashApplicationName(String appName,
			ArrayList<WfUxtStringHash> newHashList) {
		return GetUpperHash(mAppNameMap, appName, newHashList);
	}

	/********************************************************************************/
	/** Initialization */
	/********************************************************************************/

	private static int GetUpperHash(HashMap<WfStringAdapter, WfUxtStringHash> map, String value,
			ArrayList<WfUxtStringHash> newHashList) {
		// A null name is replaced by WfStringUtils.NullString() instead of being upper-cased, so
		// the upper-case path never calls toUpperCase on null.
		if (value==null)
			value = WfStringUtils.NullString();
		else
			value = value.toUpperCase();
		return GetHash(map, value, newHashList);
	}
	private static int GetHash(HashMap<WfStringAdapter, WfUxtStringHash> map, String value,
			ArrayList<WfUxtStringHash> newHashList) {
		int ret;
		if (value == null)
			ret = 0;
		else {
			// The lookup key wraps the string, so equal text found by earlier calls maps to the
			// same stored entry.
			WfStringAdapter key = WfStringAdapter.Create(value); 
			WfUxtStringHash hash = map.get(key);
			if (hash == null){
				// The stored hash is plain String.hashCode of the (possibly upper-cased) text,
				// e.g. "AB" gives 65*31+66 = 2081.
				hash = WfUxtStringHash.Create(value, value.hashCode());
				map.put(key, hash);
				// Only first sightings reach the caller's list; since the maps live in the
				// singleton, a string seen in any earlier call is never reported again.
				newHashList.add(hash);
			}
			ret = hash.GetHash();
		}
		return ret;
	}

	private WfUxtStringHasher() {
	}

	private void Construct() {
		mSsidMap = CreateStringHash();
		mBssidMap = CreateStringHash();
		mAppNameMap = CreateStringHash();
	}

	private static HashMap<WfStringAdapter, WfUxtStringHash> CreateStringHash(){
		HashMap<WfStringAdapter, WfUxtStringHash> hashMap = new HashMap<WfStringAdapter, WfUxtStringHash>();
		return hashMap;
	}
}
