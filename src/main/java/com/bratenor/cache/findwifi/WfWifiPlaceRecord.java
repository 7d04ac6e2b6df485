/*
 * Describes one Wi-Fi place: an SSID with its encryption mode, category, captive flag and a venue
 * that may be null. The constructor is private, so Create is the only way to build one, and it
 * refuses a null or blank SSID. toString writes the fields on one line and lets the venue append
 * its own text through AppendString.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;

public class WfWifiPlaceRecord implements WfUnknownItf
{
    private String mSsid;
    private TEncMode mEncMode;
    private TCategory mCategory;
    private boolean mIsCaptive;
    private WfVenueRecord mVenue;

    public static WfWifiPlaceRecord Create (String ssid, TEncMode encMode, TCategory category, boolean isCaptive, WfVenueRecord venue)
    {
        // The SSID is checked after trimming but stored as given, so " cafe " passes and keeps its
        // spaces; a null or blank SSID throws NullPointerException.
        if (IsNullOrEmpty (ssid))
            throw new NullPointerException ("WfWifiPlace: SSID is null or empty");
        WfWifiPlaceRecord self = new WfWifiPlaceRecord (ssid, encMode, category, isCaptive, venue);
        return self;
    }

    private WfWifiPlaceRecord (String ssid, TEncMode encMode, TCategory category, boolean isCaptive, WfVenueRecord venue)
    {
        mSsid = ssid;
        mEncMode = encMode;
        mCategory = category;
        mIsCaptive = isCaptive;
        mVenue = venue;
    }

    public String GetSsid ()
    {
        return mSsid;
    }

    public TEncMode GetEncMode ()
    {
        return mEncMode;
    }

    public TCategory GetCategory ()
    {
        return mCategory;
    }

    public boolean GetIsCaptive ()
    {
        return mIsCaptive;
    }

    public WfVenueRecord GetVenue ()
    {
        return mVenue;
    }

    static private boolean IsNullOrEmpty (String str)
    {
        boolean empty = false;
        if (str == null)
        {
            empty = true;
        }
        else
        {
            str = str.trim ();
            empty = (str.length () == 0);
        }
        return empty;
    }

    @Override
    public String toString ()
    {
        // Output has the form ssid,enc=N,cat=N,cptv=false,venue={...} or venue=Null; enc and cat
        // use the enums' integer codes, so mEncMode and mCategory must be non-null when this runs.
        StringBuilder builder = new StringBuilder ("");
        builder.append (mSsid);
        builder.append (",enc=").append (mEncMode.FromEnumToInt ());
        builder.append (",cat=").append (mCategory.FromEnumToInt ());
        builder.append (",cptv=").append (mIsCaptive);
        builder.append (",venue=");
        if (mVenue == null)
        {
            builder.append ("Null");
        }
        else
        {
            builder.append ("{");
            mVenue.AppendString (builder);
            builder.append ("}");
        }
        return builder.toString ();
    }
}
