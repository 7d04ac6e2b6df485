/*
 * Holds one point as latitude and longitude doubles, both 0 until set, and crosses a Parcel as the
 * single JSON string WeFiParcelable writes; toString prints it as (lat,lon), e.g. (1.5,2.0).
 */
package com.bratenor.sdk.common;

/**
 * A point given by latitude and longitude.
 */
public class WeANDSFLocation extends WeFiParcelable
{
	private double m_latitude;
	private double m_longitude;

	public double getLatitude() {
		return m_latitude;
	}

	public void setLatitude(double latitude) {
		m_latitude = latitude;
	}

	public double getLongitude() {
		return m_longitude;
	}

	public void setLongitude(double longitude) {
		m_longitude = longitude;
	}

	@Override
	public String toString() {
		return "(" + m_latitude + "," + m_longitude + ")";
	}
}
