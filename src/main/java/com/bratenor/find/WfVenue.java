/*
 * Read-only venue view that forwards every query to the WfVenueRecord given to Create and keeps no
 * state of its own. Only GetCoordinates adds logic: a record position that WfCoordinates rejects
 * becomes null.
 */
package com.bratenor.find;

import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.cache.findwifi.WfVenueRecord;
import com.bratenor.types.loc.WfCoordinates;

/**
 * The venue of a found Wi-Fi place, read from its record.
 */
public class WfVenue implements WfVenueItf
{
	public static WfVenue Create(WfVenueRecord record)
	{
		return new WfVenue(record);
	}

	private WfVenue(WfVenueRecord record)
	{
		mRecord = record;
	}

	/**
	 * Null when the record holds no valid position.
	 */
	public WfCoordinates GetCoordinates()
	{
		try
		{
			// WfCoordinates.Create throws IllegalArgumentException for a position it rejects; that
			// becomes null here, so callers must test for null instead of catching.
			return WfCoordinates.Create(mRecord.GetLatitude(), mRecord.GetLongitude());
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	public String GetName()
	{
		return mRecord.GetName();
	}

	public TLocationType GetLocationType()
	{
		return mRecord.GetLocationType();
	}

	public String GetCountry()
	{
		return mRecord.GetCountry();
	}

	public String GetState()
	{
		return mRecord.GetState();
	}

	public String GetCity()
	{
		return mRecord.GetCity();
	}

	public String GetStreet()
	{
		return mRecord.GetStreet();
	}

	public String GetZipCode()
	{
		return mRecord.GetZipCode();
	}

	public double GetDistanceInMeters()
	{
		return mRecord.GetDistanceInMeters();
	}

	private final WfVenueRecord mRecord;
}
