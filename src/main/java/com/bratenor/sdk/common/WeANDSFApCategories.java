package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Venue category of an access point.
 */
public enum WeANDSFApCategories implements Parcelable
{
	NONE(0, "None"),
	COFFEESHOP(1, "Coffee shop"),
	HOTEL(2, "Hotel"),
	LIBRARY(3, "Library"),
	SHOP(4, "Shop"),
	RESTAURANT(5, "Restaurant"),
	AIRPORT(6, "Airport"),
	EDUCATION(7, "Education"),
	MEDICAL(8, "Medical"),
	ENTERTAINMENT(9, "Entertainment"),
	BIZ_CENTER(10, "Business center"),
	TOURIST(11, "Tourist"),
	WEFI_PREMIUM(12, "WeFi premium"),
	TRANSPORTATION(13, "Transportation"),
	MUNICIPAL(14, "Municipal"),
	OTHER(15, "Other"),
	RESIDENTIAL_SHARED(16, "Residential shared"),
	PORTABLE(17, "Portable"),
	WORKPLACE_SHARED(18, "Workplace shared");

	private final int m_Value;
	private final String m_displayName;

	WeANDSFApCategories(int value, String displayName) {
		m_Value = value;
		m_displayName = displayName;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public int getValue() {
		return m_Value;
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
			return WeANDSFApCategories.valueOf(in.readString());
		}

		public WeANDSFApCategories[] newArray(int size) {
			return new WeANDSFApCategories[size];
		}
	};
}
