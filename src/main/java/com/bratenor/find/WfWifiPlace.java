/*
 * Wraps a cached Wi-Fi place record as a view that is read-only except for its OPN details. Create
 * builds a venue view from the record's venue record when there is one and passes both to the
 * private constructor. Ssid, encryption mode, category and captive flag are read from the record
 * on every call, while venue and OPN details come from fields. OPN details stay null until
 * SetOpnDetails stores a value.
 */
package com.bratenor.find;

import com.bratenor.cache.findwifi.WfVenueRecord;
import com.bratenor.cache.findwifi.WfWifiPlaceRecord;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.WfOpnWifiItf;

public class WfWifiPlace implements WfMutableWifiPlaceItf
{
	// ------------------------------------------------------------------------
	public static WfWifiPlace Create(WfWifiPlaceRecord aRec)
	{
		WfVenueRecord Venue = aRec.GetVenue();
		WfVenueItf Venue2 = null;
		// A record without a venue gives a place whose GetVenue returns null.
		if (Venue != null)
			Venue2 = WfVenue.Create(Venue);

		WfWifiPlace W = new WfWifiPlace(aRec, Venue2);
	    return W;
	}
	private WfWifiPlace(WfWifiPlaceRecord aRec, WfVenueItf aVenue)
	{
		mRecord = aRec;
		mVenue = aVenue;
	}
	// ------------------------------------------------------------------------
	public String GetSsid()
	{
		return mRecord.GetSsid();
	}
	// ------------------------------------------------------------------------
	public TEncMode GetEncMode()
	{
		return mRecord.GetEncMode();
	}
	// ------------------------------------------------------------------------
	public TCategory GetCategory()
	{
		return mRecord.GetCategory();
	}
	// ------------------------------------------------------------------------
	public boolean GetIsCaptive()
	{
		return mRecord.GetIsCaptive();
	}
	// ------------------------------------------------------------------------
	public WfOpnWifiItf GetOpnDetails()
	{
		return mOpnDetails;
	}
	// ------------------------------------------------------------------------
	public WfVenueItf GetVenue()
	{
		return mVenue;
	}
	// ------------------------------------------------------------------------
	public void SetOpnDetails(WfOpnWifiItf aOpnDetails)
	{
		mOpnDetails = aOpnDetails;
	}
	// ------------------------------------------------------------------------
	WfWifiPlaceRecord mRecord;
	WfVenueItf 		  mVenue;
	WfOpnWifiItf  	  mOpnDetails;
}
