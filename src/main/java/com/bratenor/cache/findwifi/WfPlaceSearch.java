/*
 * Holds the parameters of a venue search (address parts, category, location type, vicinity, result
 * limit, secure and captive inclusion, and SSIDs to match) and gives them back through getters.
 * Create normalizes the input before the private constructor stores it, so every instance holds
 * trimmed address strings and its own copy of the SSID list. Each address part and SSID goes
 * through ValueOrNull, which maps null or blank text to WfStringUtils.NullString(). CopySsidList
 * drops SSIDs that normalize to null and returns null rather than an empty list. No setters exist,
 * so the fields change only in the constructor.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.lang.WfStringUtils;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.loc.WfVicinity;

import java.util.ArrayList;

/**
 * Search parameters for getting list of "interesting" venues.
 *
 */
public class WfPlaceSearch implements WfUnknownItf
{
    private String mCountry;
    private String mState;
    private String mCity;
    private String mStreet;
    private String mZipCode;
    /**
     * The constructor assigns every field from its parameters, so these initial values are always
     * replaced; each of mCategory and mLocationType is paired with a boolean passed in beside it.
     */
    private TCategory mCategory = TCategory.CTG_NONE;
    private boolean mIsCategoryRelevant;
    private TLocationType mLocationType = TLocationType.LCT_INDOOR;
    private boolean mIsLocationTypeRelevant;
    private WfVicinity mVicinity;
    private int mMaxResults;
    private boolean mIncludeSecure;
    private boolean mIncludeCaptive;
    /**
     * When non-null this list holds at least one entry, because CopySsidList turns an empty result
     * into null.
     */
    private ArrayList<WfStringAdapter> mSsidMatch; // May be null

    public static WfPlaceSearch Create (String country, String state, String city, String street, String zipCode, TCategory category, boolean isCategoryRelevant, TLocationType locationType, boolean isLocationTypeRelevant, WfVicinity vicinity, int maxResults, boolean includeSecure, boolean includeCaptive, ArrayList<WfStringAdapter> ssidMatch)
    {
        // Each address part is trimmed, and null or whitespace-only text becomes the NullString
        // value, so "  Paris " is stored as "Paris" and "   " as WfStringUtils.NullString().
        country = ValueOrNull (country);
        state = ValueOrNull (state);
        city = ValueOrNull (city);
        street = ValueOrNull (street);
        zipCode = ValueOrNull (zipCode);
        // The caller's list is not kept: new adapters go into a new list, so later changes to the
        // caller's list do not reach this object.
        ssidMatch = CopySsidList (ssidMatch);
        WfPlaceSearch self = new WfPlaceSearch (country, state, city, street, zipCode, category, isCategoryRelevant, locationType, isLocationTypeRelevant, vicinity, maxResults, includeSecure, includeCaptive, ssidMatch);
        return self;
    }

    private WfPlaceSearch (String country, String state, String city, String street, String zipCode, TCategory category, boolean isCategoryRelevant, TLocationType locationType, boolean isLocationTypeRelevant, WfVicinity vicinity, int maxResults, boolean includeSecure, boolean includeCaptive, ArrayList<WfStringAdapter> ssidMatch)
    {
        mCountry = country;
        mState = state;
        mCity = city;
        mStreet = street;
        mZipCode = zipCode;
        mCategory = category;
        mIsCategoryRelevant = isCategoryRelevant;
        mLocationType = locationType;
        mIsLocationTypeRelevant = isLocationTypeRelevant;
        mVicinity = vicinity;
        mMaxResults = maxResults;
        mIncludeSecure = includeSecure;
        mIncludeCaptive = includeCaptive;
        mSsidMatch = ssidMatch;
    }

    public String GetCountry ()
    {
        return mCountry;
    }

    public String GetState ()
    {
        return mState;
    }

    public String GetCity ()
    {
        return mCity;
    }

    public String GetStreet ()
    {
        return mStreet;
    }

    public String GetZipCode ()
    {
        return mZipCode;
    }

    public TCategory GetCategory ()
    {
        return mCategory;
    }

    public boolean IsCategoryRelevant ()
    {
        return mIsCategoryRelevant;
    }

    public TLocationType GetLocationType ()
    {
        return mLocationType;
    }

    public boolean IsLocationTypeRelevant ()
    {
        return mIsLocationTypeRelevant;
    }

    public WfVicinity GetVicinity ()
    {
        return mVicinity;
    }

    public int GetMaxResults ()
    {
        return mMaxResults;
    }

    public boolean IsIncludeSecure ()
    {
        return mIncludeSecure;
    }

    public boolean IsIncludeCaptive ()
    {
        return mIncludeCaptive;
    }

    /**
     * Returns the internal list itself rather than another copy, and the result may be null.
     */
    public ArrayList<WfStringAdapter> GetSsidMatch() {
        return mSsidMatch;
    }

    /**
     * Trims before testing the length, so text made only of spaces counts as empty just like null
     * does.
     */
    static private String ValueOrNull (String str)
    {
        if (str == null)
        {
            str = WfStringUtils.NullString ();
        }
        else
        {
            str = str.trim ();
            if (str.length () == 0)
            {
                str = WfStringUtils.NullString ();
            }
        }
        return str;
    }
    /**
     * Walks the source by index, normalizes each adapter's value and wraps every value that is
     * still non-null in a new adapter; a null source and a source whose entries are all dropped
     * both give null.
     */
    private static ArrayList<WfStringAdapter> CopySsidList (ArrayList<WfStringAdapter> mSsidMatch) {
        ArrayList<WfStringAdapter> ssidCopyList = null;
        if (mSsidMatch != null) {
            WfStringAdapter adapter; String ssid;
            ssidCopyList = new ArrayList<WfStringAdapter>();
            for (int i=0, size = mSsidMatch.size(); i < size; ++i) {
                adapter = mSsidMatch.get(i);
                ssid = adapter.GetValue();
                ssid = ValueOrNull (ssid);
                if (ssid != null) {
                    adapter = WfStringAdapter.Create (ssid);
                    ssidCopyList.add(adapter);
                }
            }
            if (ssidCopyList.size() == 0) {
                ssidCopyList = null; // All SSIDS are empty
            }
        }
        return ssidCopyList;
    }
}
