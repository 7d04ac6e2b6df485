/*
 * Adds the details of one found Wi-Fi network to WeANDSFNetworkInfo, so its parcel also starts
 * with the class name. Its own creator calls readFromParcel, which skips that name. The base
 * creator would also build this class from that name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi network found by a search: its name, encryption, category, captive portal flag, venue
 * and distance from the searched place.
 */
public class WeANDSFSearchResponse extends WeANDSFNetworkInfo
{
	protected String m_ssid;
	protected WeANDSFEncryptionType m_encType;
	/**
	 * Starts as NONE. The encryption type and venue start null, the distance at 0 and the captive
	 * flag false.
	 */
	protected WeANDSFApCategories m_category = WeANDSFApCategories.NONE;
	protected boolean m_isCaptivePortal;
	protected double m_distance;
	protected WeANDSFVenue m_venue;

	public static final Parcelable.Creator<WeANDSFSearchResponse> CREATOR = new Parcelable.Creator<WeANDSFSearchResponse>() {
		public WeANDSFSearchResponse createFromParcel(Parcel in) {
			WeANDSFSearchResponse res = new WeANDSFSearchResponse();
			res.readFromParcel(in);
			return res;
		}

		public WeANDSFSearchResponse[] newArray(int size) {
			return new WeANDSFSearchResponse[size];
		}
	};

	public WeANDSFSearchResponse() {
	}

	public String getSSID() {
		return m_ssid;
	}

	public void setSSID(String ssid) {
		m_ssid = ssid;
	}

	public WeANDSFEncryptionType getEncType() {
		return m_encType;
	}

	public void setEncType(WeANDSFEncryptionType encType) {
		m_encType = encType;
	}

	public WeANDSFApCategories getCategory() {
		return m_category;
	}

	public void setCategory(WeANDSFApCategories category) {
		m_category = category;
	}

	public boolean getIsCaptivePortal() {
		return m_isCaptivePortal;
	}

	public void setIsCaptivePortal(boolean isCaptivePortal) {
		m_isCaptivePortal = isCaptivePortal;
	}

	public double getDistance() {
		return m_distance;
	}

	public void setDistance(double distance) {
		m_distance = distance;
	}

	public WeANDSFVenue getVenue() {
		return m_venue;
	}

	public void setVenue(WeANDSFVenue venue) {
		m_venue = venue;
	}

	@Override
	public String toString() {
		// Puts this class's fields first, then a comma and the base class text, so the
		// relationships and rank come last.
		return m_ssid + ",enc=" + m_encType + ",cat=" + m_category + ",cp=" + m_isCaptivePortal + ",dis=" + m_distance
				+ ",venue=" + m_venue + "," + super.toString();
	}
}
