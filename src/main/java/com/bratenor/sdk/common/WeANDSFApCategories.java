package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Venue category of an access point.
 */
public enum WeANDSFApCategories implements Parcelable
{
	NONE(0),
	COFFEESHOP(1),
	HOTEL(2),
	LIBRARY(3),
	SHOP(4),
	RESTAURANT(5),
	AIRPORT(6),
	EDUCATION(7),
	MEDICAL(8),
	ENTERTAINMENT(9),
	BIZ_CENTER(10),
	TOURIST(11),
	WEFI_PREMIUM(12),
	TRANSPORTATION(13),
	MUNICIPAL(14),
	OTHER(15),
	RESIDENTIAL_SHARED(16),
	PORTABLE(17),
	WORKPLACE_SHARED(18);

	private final int m_Value;

	WeANDSFApCategories(int value) {
		m_Value = value;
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
