/*
 * Read-only venue contract, answered by WfVenue from a stored record; GetCoordinates can return
 * null there, so callers must check it before use.
 */
package com.bratenor.find;

import com.bratenor.cache.findwifi.TLocationType;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.loc.WfCoordinates;

/**
 * Read-only view of where a found Wi-Fi place is.
 */
public interface WfVenueItf extends WfUnknownItf
{
	public String GetName();

	public WfCoordinates GetCoordinates();

	public TLocationType GetLocationType();

	public String GetCountry();

	public String GetState();

	public String GetCity();

	public String GetStreet();

	public String GetZipCode();

	public double GetDistanceInMeters();
}
