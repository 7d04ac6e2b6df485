/*
 * Lists the venue categories of an access point, each with a display name for people. It is
 * parceled by constant name, not by display name or ordinal. Renaming a constant therefore breaks
 * the reading of parcels written under the old name, while reordering the constants does not.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Venue category of an access point.
 */
public enum WeANDSFApCategories implements Parcelable
{
	NONE("None"),
	COFFEESHOP("Coffee shop"),
	HOTEL("Hotel"),
	LIBRARY("Library"),
	SHOP("Shop"),
	RESTAURANT("Restaurant"),
	AIRPORT("Airport"),
	EDUCATION("Education"),
	MEDICAL("Medical"),
	ENTERTAINMENT("Entertainment"),
	BIZ_CENTER("Business center"),
	TOURIST("Tourist"),
	WEFI_PREMIUM("Premium"),
	TRANSPORTATION("Transportation"),
	MUNICIPAL("Municipal"),
	OTHER("Other"),
	RESIDENTIAL_SHARED("Residential shared"),
	PORTABLE("Portable"),
	WORKPLACE_SHARED("Workplace shared");

	private final String m_displayName;

	WeANDSFApCategories(String displayName) {
		m_displayName = displayName;
	}

	/**
	 * This text is used for display only; parceling never uses it.
	 */
	public String getDisplayName() {
		return m_displayName;
	}

	public void writeToParcel(Parcel out) {
		out.writeString(this.name());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<WeANDSFApCategories> CREATOR = new Parcelable.Creator<WeANDSFApCategories>() {
		public WeANDSFApCategories createFromParcel(Parcel in) {
			// Reads back the name written by writeToParcel; an unknown name makes valueOf throw
			// IllegalArgumentException.
			return WeANDSFApCategories.valueOf(in.readString());
		}

		public WeANDSFApCategories[] newArray(int size) {
			return new WeANDSFApCategories[size];
		}
	};
}
