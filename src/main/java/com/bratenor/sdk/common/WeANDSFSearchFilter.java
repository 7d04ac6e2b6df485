/*
 * Built by a caller through setters and sent as the JSON string WeFiParcelable writes. The creator
 * makes an empty filter and fills it from that string.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * What a search of networks in vicinity looks for: a place (focus location and radius, or an
 * address), the category and location type, SSID matches, whether secure and captive networks are
 * included, and how many results come back. A field left null is not searched on.
 */
public class WeANDSFSearchFilter extends WeFiParcelable
{
	/**
	 * Centre of a radius search. The radius beside it is a double that starts at 0, and no unit is
	 * given here.
	 */
	private WeANDSFLocation m_focusLocation;
	private double m_searchRadius;
	private String m_country;
	private String m_state;
	private String m_city;
	private String m_zipCode;
	/**
	 * Category and location type have getters but no setters in this class, so a filter built in
	 * code leaves them null.
	 */
	private WeANDSFApCategories m_category;
	private VenueLocationType m_locationType;
	/**
	 * The same array is stored and returned, not a copy, so changing the caller's array after
	 * setSsidMatch changes the filter.
	 */
	private String[] m_ssidMatch;
	/**
	 * Starts at 0, and both include flags start false, until they are set.
	 */
	private int m_maxResults;
	private boolean m_includeSecure;
	private boolean m_includeCaptive;

	/**
	 * The default constructor leaves every field at its default before readFromParcel fills them
	 * from the JSON.
	 */
	public static final Parcelable.Creator<WeANDSFSearchFilter> CREATOR = new Parcelable.Creator<WeANDSFSearchFilter>() {
		public WeANDSFSearchFilter createFromParcel(Parcel in) {
			WeANDSFSearchFilter res = new WeANDSFSearchFilter();
			res.readFromParcel(in);
			return res;
		}

		public WeANDSFSearchFilter[] newArray(int size) {
			return new WeANDSFSearchFilter[size];
		}
	};

	public WeANDSFLocation getFocusLocation() {
		return m_focusLocation;
	}

	public void setFocusLocation(WeANDSFLocation focusLocation) {
		m_focusLocation = focusLocation;
	}

	public double getSearchRadius() {
		return m_searchRadius;
	}

	public void setSearchRadius(double searchRadius) {
		m_searchRadius = searchRadius;
	}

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

	public String getZipCode() {
		return m_zipCode;
	}

	public void setZipCode(String zipCode) {
		m_zipCode = zipCode;
	}

	public WeANDSFApCategories getCategory() {
		return m_category;
	}

	public VenueLocationType getLocationType() {
		return m_locationType;
	}

	public String[] getSsidMatch() {
		return m_ssidMatch;
	}

	public void setSsidMatch(String[] ssidMatch) {
		m_ssidMatch = ssidMatch;
	}

	public int getMaxResults() {
		return m_maxResults;
	}

	public void setMaxResults(int maxResults) {
		m_maxResults = maxResults;
	}

	public boolean isIncludeSecure() {
		return m_includeSecure;
	}

	public void setIncludeSecure(boolean includeSecure) {
		m_includeSecure = includeSecure;
	}

	public boolean isIncludeCaptive() {
		return m_includeCaptive;
	}

	public void setIncludeCaptive(boolean includeCaptive) {
		m_includeCaptive = includeCaptive;
	}

	@Override
	public String toString() {
		// Address parts are joined with slashes, e.g. US/CA/null/null when only country and state
		// are set. Arrays.toString prints the SSIDs as [a, b], or null when there is no array.
		return "loc=" + m_focusLocation + ",radius=" + m_searchRadius + ",addr=" + m_country + "/" + m_state + "/" + m_city
				+ "/" + m_zipCode + ",cat=" + m_category + ",locType=" + m_locationType + ",ssids="
				+ Arrays.toString(m_ssidMatch) + ",max=" + m_maxResults + ",secure=" + m_includeSecure + ",captive="
				+ m_includeCaptive;
	}
}
