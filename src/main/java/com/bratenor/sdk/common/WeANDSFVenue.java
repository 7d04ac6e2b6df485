/*
 * Holds a venue's address, name, location type and coordinates, each set one by one. It crosses a
 * Parcel as the single JSON string WeFiParcelable writes, and WeANDSFSearchResponse keeps one per
 * found network.
 */
package com.bratenor.sdk.common;

/**
 * Address and coordinates of the place where a network is found.
 */
public class WeANDSFVenue extends WeFiParcelable
{
	private String m_country;
	private String m_state;
	private String m_city;
	private String m_street;
	private String m_zipCode;
	private String m_venueName;
	/**
	 * Has a setter but no getter here, so callers see it only through toString.
	 */
	private VenueLocationType m_locationType;
	/**
	 * Coordinates start at 0, so a venue with no coordinates set prints (0.0,0.0).
	 */
	private double m_latitude;
	private double m_longitude;

	public String getCountry() {
		return m_country;
	}

	public void setCountry(String country) {
		m_country = country;
	}

	public String getState() {
		return m_state;
	}

	public void setState(String state) {
		m_state = state;
	}

	public String getCity() {
		return m_city;
	}

	public void setCity(String city) {
		m_city = city;
	}

	public String getStreet() {
		return m_street;
	}

	public void setStreet(String street) {
		m_street = street;
	}

	public String getZipCode() {
		return m_zipCode;
	}

	public void setZipCode(String zipCode) {
		m_zipCode = zipCode;
	}

	public String getVenueName() {
		return m_venueName;
	}

	public void setVenueName(String venueName) {
		m_venueName = venueName;
	}

	public void setLocationType(VenueLocationType locationType) {
		m_locationType = locationType;
	}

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
		// The order is name, street, city, state, country, zip, coordinates, then location type.
		// Unset strings print as null.
		return m_venueName + "," + m_street + "," + m_city + "," + m_state + "," + m_country + "," + m_zipCode
				+ ",(" + m_latitude + "," + m_longitude + ")," + m_locationType;
	}
}
