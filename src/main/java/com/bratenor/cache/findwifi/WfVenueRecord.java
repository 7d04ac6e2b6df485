/*
 * Holds one Wi-Fi venue as a fixed name, coordinates, address parts and location type, plus one
 * distance that can change and stays 0.0 until SetDistanceInMeters is called after a search near a
 * point. AppendString writes all of it as one comma-separated line.
 */
package com.bratenor.cache.findwifi;

import com.bratenor.lang.WfUnknownItf;

/**
 * Where a Wi-Fi place is: its name, position, address and, after a search near a point, its
 * distance from that point.
 */
public class WfVenueRecord implements WfUnknownItf
{
	public static WfVenueRecord Create(String name, double latitude, double longitude, String country, String state,
			String city, String street, String zipCode, TLocationType locationType)
	{
		return new WfVenueRecord(name, latitude, longitude, country, state, city, street, zipCode, locationType);
	}

	private WfVenueRecord(String name, double latitude, double longitude, String country, String state, String city,
			String street, String zipCode, TLocationType locationType)
	{
		mName = name;
		mLatitude = latitude;
		mLongitude = longitude;
		mCountry = country;
		mState = state;
		mCity = city;
		mStreet = street;
		mZipCode = zipCode;
		mLocationType = locationType;
	}

	public String GetName()
	{
		return mName;
	}

	public double GetLatitude()
	{
		return mLatitude;
	}

	public double GetLongitude()
	{
		return mLongitude;
	}

	public String GetCountry()
	{
		return mCountry;
	}

	public String GetState()
	{
		return mState;
	}

	public String GetCity()
	{
		return mCity;
	}

	public String GetStreet()
	{
		return mStreet;
	}

	public String GetZipCode()
	{
		return mZipCode;
	}

	public TLocationType GetLocationType()
	{
		return mLocationType;
	}

	/**
	 * Gives 0.0 until a distance is set, so a real zero distance looks the same as one never set.
	 */
	public double GetDistanceInMeters()
	{
		return mDistanceInMeters;
	}

	public void SetDistanceInMeters(double distance)
	{
		// This is the only field that changes after creation, so a record shared between searches
		// carries the distance of the last one.
		mDistanceInMeters = distance;
	}

	public void AppendString(StringBuilder builder)
	{
		// For example, name "Cafe", latitude 1.5 and longitude 2.0 start the line as
		// "Cafe,lat=1.5,lon=2.0".
		builder.append(mName).append(",lat=").append(mLatitude).append(",lon=").append(mLongitude);
		// A null location type prints as -1; otherwise the type's integer form is printed.
		builder.append(",loc=").append(mLocationType == null ? -1 : mLocationType.FromEnumToInt());
		// A null address part prints as "null", because StringBuilder.append does that with a null
		// String. The parts carry no labels, so only their position tells which is which.
		builder.append(",").append(mCountry).append(",").append(mState).append(",").append(mCity);
		builder.append(",").append(mStreet).append(",").append(mZipCode);
		builder.append(",dist=").append(mDistanceInMeters);
	}

	private final String mName;
	private final double mLatitude;
	private final double mLongitude;
	private final String mCountry;
	private final String mState;
	private final String mCity;
	private final String mStreet;
	private final String mZipCode;
	private final TLocationType mLocationType;
	private double mDistanceInMeters;
}
