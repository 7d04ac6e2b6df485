/*
 * Keeps an in-memory list of spot preferences, each pairing a user preference and an affinity with
 * either an SSID plus encryption mode or a BSSID, and mirrors that list to the preferences
 * configuration. Create loads the stored list once. Any setter call that changes the list, and
 * each BSSID entry that GetSpotPreference turns into an SSID entry, is followed by Sync, which
 * rewrites the whole stored array from the list. An SSID entry matches when the SSIDs are equal
 * and the encryption modes fall in the same group, and an entry whose user preference and affinity
 * are both NONE is removed rather than kept. A flag tracks whether any entry has the
 * home-or-friend affinity.
 */
package com.bratenor.core.impl;

import com.bratenor.conf.WfConfigItf;
import com.bratenor.conf.wrap.WfConfigWrapper;
import com.bratenor.conf.wrap.WfPreferencesItf;
import com.bratenor.conf.wrap.WfSpotPreference;
import com.bratenor.conf.wrap.WfSpotPreferenceArrayItf;
import com.bratenor.conf.wrap.WfSpotPreferenceItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.type.WfCoreType;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TUserPreference;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

// This class manages user and affinity preferences for access points
public class AccessPointPreferencer implements WfUnknownItf
{
	/**
	 * True when at least one list entry has APA_HOME_OR_FRIEND; Load sets it and SetAffinity keeps
	 * it up to date.
	 */
	boolean mWasHomeAffinityDefined;
	/**
	 * List order matters, because GetSpotPreference returns the first matching entry.
	 */
	ArrayList<WfSpotPreferenceItf> mList;
	WfConfigWrapper mConf; 

	/**
	 * Construction is split in two so that a failing Load makes Create throw WfException instead
	 * of returning a half-built object.
	 */
	public static AccessPointPreferencer Create () throws WfException
	{
		AccessPointPreferencer self = new  AccessPointPreferencer ();
		self.Construct();
		return self;
	}  
	/**
	 * Scans in list order and returns the first hit: either an SSID entry whose SSID and
	 * encryption-mode group match, or a BSSID entry equal to the AP's BSSID. Returns null when
	 * nothing matches.
	 */
	public WfSpotPreferenceItf GetSpotPreference(AccessPointItf ap)
	{
		Bssid bssid = ap.GetBssid();
        Ssid ssid = ap.GetSsid();
        TEncMode encMode = ap.GetEncMode();

        // Search for BSSID
        int size = mList.size();
		for (int i=0; i < size; i++)
		{
            WfSpotPreferenceItf spotPref = mList.get(i);
            Bssid prefBssid = spotPref.GetBssid();
            if (prefBssid == null)
            {
            	// SSID specific preference
                if (IsEqual (spotPref, ssid, encMode))
                {
                    return spotPref;	// found SSID specific user-preference
                }
            }
            else
            { 
                if (prefBssid.equals (bssid))
                {
                	// The BSSID entry is replaced at the same index by an SSID entry with the same
                	// user preference and affinity, and the change is synced at once, so the next
                	// lookup finds it by SSID.
                	return DoReplace(i, ssid, ap.GetEncMode());
               }
            }
		}
        return null;
	}
    public void SetUserPreferenceByAp (AccessPointItf ap, TUserPreference pref)
    {
        Ssid ssid = ap.GetSsid();
        TEncMode encMode = ap.GetEncMode();
        SetUserPreference (ssid, encMode, pref);
    }
    // pref may be UPRF_NONE
    public void SetUserPreference (Ssid ssid, TEncMode encMode, TUserPreference pref)
    {
        // Storage is written only when the list really changed; setting the preference an entry
        // already has causes no Sync.
        boolean change = DoSetUserPreference (ssid, encMode, pref);
        if (change)
        {
            Sync();
        }
    }
    // affin may be APA_NONE
    public void SetAffinity(AccessPointItf ap, TAffinity affinity)
    {
        boolean change = DoSetAffinity (ap, affinity);
        if (change)
        {
        	
            // Setting home affinity can set the flag directly. Any other value may have removed or
            // overwritten the last home entry, so the flag is recomputed by scanning the updated
            // list.
            if (affinity == TAffinity.APA_HOME_OR_FRIEND)
            {
            	mWasHomeAffinityDefined = true;
            }
            else
            {
                //recalculate
            	mWasHomeAffinityDefined = false;
        		int size = mList.size();
        		for (int i=0; i < size; i++)
        		{
                    WfSpotPreferenceItf spotPref = mList.get(i);
                    if (spotPref.GetAffinity() == TAffinity.APA_HOME_OR_FRIEND)
                    {
                    	mWasHomeAffinityDefined = true;
                    }
        	    }
            }
            Sync();
        }
    }
    public boolean WasHomeAffinityDefined() 
    {
        return mWasHomeAffinityDefined;
    }
    //============================================================================
    // true if preference was changed
    private boolean  DoSetUserPreference (Ssid ssid, TEncMode encMode, TUserPreference pref)
    {
		// Only the first entry matching the SSID and encryption-mode group is handled. The method
		// returns right after it, which also keeps the index-based remove inside the loop from
		// skipping elements.
		boolean changed = false;
		int size = mList.size();
		for (int i=0; i < size; i++)
		{
            WfSpotPreferenceItf spotPref = mList.get(i);
            if (IsEqual (spotPref, ssid, encMode))
            {
                if (pref != spotPref.GetUserPreference())
                {
                    // if both user preference and affinity are UXXX_NONE -- remove entry
                    TAffinity affinity = spotPref.GetAffinity();
                    // Example: an entry with a user preference and APA_NONE that receives
                    // UPRF_NONE is removed, while an entry with home affinity stays, holding
                    // UPRF_NONE.
                    if ((pref == TUserPreference.UPRF_NONE) && (affinity == TAffinity.APA_NONE))
                    {
                        mList.remove(i);
                    }
                    else
                    {
                        spotPref.SetUserPreference(pref);
                    }
                    changed = true;
                }
                return changed;
            }
        }
        // With no match, UPRF_NONE adds nothing and reports no change; any other value appends a
        // new SSID entry with APA_NONE.
        if (pref != TUserPreference.UPRF_NONE)
        {   // add new entry
            WfSpotPreference spotPref = WfSpotPreference.Create (ssid, pref, TAffinity.APA_NONE, encMode);
            mList.add(spotPref);
            changed = true;
        }
        return changed;
    }
    // true if preference was changed
    // affinity may be UXXX_NONE
    private boolean DoSetAffinity(AccessPointItf ap, TAffinity affinity)
    {
        // Follows the same search and removal rules as DoSetUserPreference with the roles of
        // affinity and user preference swapped; a new entry gets UPRF_NONE.
        boolean changed = false;

        Ssid ssid = ap.GetSsid();
        TEncMode encMode = ap.GetEncMode();
        
        // Search for SSID
        int size = mList.size();
		for (int i=0; i < size; i++)
		{
            WfSpotPreferenceItf spotPref = mList.get(i);
            if (IsEqual (spotPref, ssid, encMode))
            {
                if (affinity != spotPref.GetAffinity())
                {
                    // if both user preference and affinity are UXXX_NONE -- remove entry
                    TUserPreference userPref = spotPref.GetUserPreference();
                    if ((userPref == TUserPreference.UPRF_NONE) && (affinity == TAffinity.APA_NONE))
                    {
                        mList.remove(i);
                    }
                    else
                    {
                    	spotPref.SetAffinity(affinity);
                    }
                    changed = true;
                }
                return changed;
            }
        }
        //Not found - add new
        if (affinity != TAffinity.APA_NONE)
        {   // add new entry
            WfSpotPreference spotPref = WfSpotPreference.Create (ssid,TUserPreference.UPRF_NONE,affinity,encMode);
            mList.add(spotPref);
            changed = true;
        }
        return changed;
    }
    private static boolean IsEqual(WfSpotPreferenceItf  spotPref, Ssid ssid, TEncMode encMode)
    {
	    Ssid itemSsid = spotPref.GetSsid();
	    // Entries whose SSID is null never match. Otherwise the SSID must be equal and both
	    // encryption modes must map to the same WfCoreType.EncModeGroup number, so two different
	    // modes in one group still match.
	    return (itemSsid != null) &&
	    	itemSsid.equals(ssid) &&
	    	SameEncModeGroup(spotPref,encMode); 
    }
    private static boolean SameEncModeGroup(WfSpotPreferenceItf  spotPref, TEncMode encMode)
    {
	    int group1 = WfCoreType.EncModeGroup(spotPref.GetEncMode());
	    int group2 = WfCoreType.EncModeGroup(encMode);
        return group1==group2;
    }

    /**
     * Clears the stored array and writes back every list entry: SSID entries with SSID,
     * preference, affinity and encryption mode, and BSSID entries with only BSSID and preference.
     * Any exception is logged as a crash report and not rethrown, so the in-memory list may then
     * differ from storage.
     */
    private void Sync()
    {
        WfPreferencesItf prefs = null;
        WfSpotPreferenceArrayItf confArray = null;
        try
    	{
            prefs = mConf.GetPreferencesConfig();
            prefs.Open();
            confArray = prefs.GetOrCreateSpotPreferences();
            confArray.Open();
            
        	confArray.RemoveAll();

    		int size = mList.size();
    		for (int i=0; i < size; i++)
    		{
                WfSpotPreferenceItf prefObj = mList.get(i);
                TUserPreference pref = prefObj.GetUserPreference();
                Bssid bssid = prefObj.GetBssid();
                if (bssid == null)
                {
                    Ssid ssid = prefObj.GetSsid();
                    TAffinity affinity = prefObj.GetAffinity();
	                TEncMode encMode = prefObj.GetEncMode();
	                confArray.AddSpotPreference(ssid, pref, affinity, encMode);
                }
                else
                {
                	confArray.AddSpotPreferenceBc(bssid, pref);
                }
    	    } 
        }
    	catch (Exception e) 
    	{		
    	    WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION,"Cannot sync user preference", e,e.toString());
    	}
        finally
        {
            // Runs on success and on failure, so whatever was opened gets closed.
            ClosePrefArray(prefs,confArray);
        }
    }
    private void ClosePrefArray (WfPreferencesItf prefs, WfSpotPreferenceArrayItf confArray)
    {
        // Closes the array before the preferences object it came from, and skips any object that
        // was never obtained because an earlier step failed.
        if (confArray != null)
        {
            confArray.Close();
        }
        if (prefs != null)
        {
            prefs.Close();
        }
    }
    
    private AccessPointPreferencer()
    {
    	mWasHomeAffinityDefined = false;
        mList = null;
        mConf = null; 
    }
	private void Construct () throws WfException
	{
		mList = new ArrayList<WfSpotPreferenceItf>();
        WfConfigItf config = CoreFactory.GetConfig();
        mConf = WfConfigWrapper.Create (config);                
        Load();
	}
	/**
	 * Puts the objects returned by the stored array into the list as they are, and sets the home
	 * flag when any of them has APA_HOME_OR_FRIEND.
	 */
	private void Load() throws WfException
	{
        WfPreferencesItf prefs = null;
        WfSpotPreferenceArrayItf confArray = null;
        try
    	{
            prefs = mConf.GetPreferencesConfig();
            prefs.Open();
            confArray = prefs.GetOrCreateSpotPreferences();
            confArray.Open();
            int size = confArray.Size();
    		for (int i=0; i < size; i++)
    		{
                WfSpotPreferenceItf confPref = confArray.GetSpotPreference(i);
                if (confPref.GetAffinity() == TAffinity.APA_HOME_OR_FRIEND)
                {
                	mWasHomeAffinityDefined =true;
                }
        		mList.add(confPref);
    	    } 
        }
    	catch (WfException e) 
    	{		
    	    // Rethrown so that Create fails; the finally block still closes whatever was opened.
    	    throw e;
    	}
        finally
        {
            ClosePrefArray(prefs,confArray);
        }

    }
	private WfSpotPreferenceItf DoReplace(int index, Ssid newSsid, TEncMode encMode)
    {
        return Replace(index, newSsid,  encMode);
    }
    /**
     * Keeps the entry at the same position, so precedence by list order does not change.
     */
    private WfSpotPreferenceItf Replace(int index, Ssid newSsid, TEncMode encMode)
    {
        WfSpotPreferenceItf oldEntry = mList.get(index);
        WfSpotPreferenceItf newEntry = CreateSamePrefs (newSsid,encMode,oldEntry);
        mList.remove(index);
        mList.add(index,newEntry);
        Sync();
        return newEntry ; 
    }

    /**
     * Builds the entry through the same SSID-based Create used for new entries, carrying over only
     * the user preference and affinity of the original.
     */
    private static WfSpotPreferenceItf CreateSamePrefs(Ssid ssid, TEncMode encMode, WfSpotPreferenceItf orig)
    {
        TUserPreference pref = orig.GetUserPreference();
        TAffinity affinity = orig.GetAffinity();
        WfSpotPreference spotPref = WfSpotPreference.Create(ssid,pref,affinity,encMode);
        WfSpotPreferenceItf spotPrefItf = spotPref;
        return spotPrefItf;
    }

}
