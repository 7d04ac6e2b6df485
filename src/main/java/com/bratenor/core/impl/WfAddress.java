/*
 * Keeps the four parts of an access point's street address exactly as they were passed to Create.
 * The fields are assigned only in Create and nothing changes them afterwards, so Duplicate simply
 * builds a second object from the same four strings.
 */
package com.bratenor.core.impl;

import com.bratenor.types.loc.WfAddressItf;

/**
 * The street address of an access point, as the server gave it.
 */
public class WfAddress implements WfAddressItf
{
	/**
	 * Any part may be null; it is stored as given and returned as given by its getter.
	 */
	public static WfAddress Create(String country, String state, String city, String street)
	{
		WfAddress self = new WfAddress();
		self.mCountry = country;
		self.mState = state;
		self.mCity = city;
		self.mStreet = street;
		return self;
	}

	/**
	 * Null gives null.
	 */
	public static WfAddress Duplicate(WfAddress other)
	{
		if (other == null)
			return null;
		return Create(other.mCountry, other.mState, other.mCity, other.mStreet);
	}

	public String GetCountry() { return mCountry; }
	public String GetState() { return mState; }
	public String GetCity() { return mCity; }
	public String GetStreet() { return mStreet; }

	private WfAddress()
	{
	}

	private String mCountry;
	private String mState;
	private String mCity;
	private String mStreet;
}
