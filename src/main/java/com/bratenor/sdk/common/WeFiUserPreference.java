/*
 * Three-option enum with int codes 0 to 2, read through getValue. Across a Parcel it travels as
 * its constant name, so the code is not part of the parceled form.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiUserPreference implements Parcelable {

	UPRF_NONE(0), 
	UPRF_HOMESPOT(1), 
	UPRF_BLACKLIST(2);

	public static final Parcelable.Creator<WeFiUserPreference> CREATOR = new Parcelable.Creator<WeFiUserPreference>() {
	
		@Override
		public WeFiUserPreference createFromParcel(Parcel in) {
			return WeFiUserPreference.valueOf(in.readString());
		}

		@Override
		public WeFiUserPreference[] newArray(int size) {
		
			return new WeFiUserPreference[size];
		}
		
	};
	
	/**
	 * Set once per constant by the private constructor, and equal to the ordinal for all three
	 * constants.
	 */
	private final int m_Value;
	


	/**
	 * Paired with CREATOR, which rebuilds the constant by calling valueOf on this name.
	 */
	public void writeToParcel(Parcel out) {
		out.writeString(name());
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
		
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}



	private WeFiUserPreference(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

	
}
