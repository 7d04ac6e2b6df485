/*
 * Eight-constant enum whose int codes 0 to 7 follow declaration order. getValue exposes the code,
 * while Parcel transport writes and reads the constant name instead.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiWiFiAvailabilities implements Parcelable{
	NONE(0), OPEN(1), CAPTIVE(2), OPN_AVAILABLE(3), OPN_WRONG_CREDENTIALS(4), OPN_ACCEPT_TERMS(5), SPOC(6), APPROVED(7);

	public static final Parcelable.Creator<WeFiWiFiAvailabilities> CREATOR = new Parcelable.Creator<WeFiWiFiAvailabilities>() {
		
		@Override
		public WeFiWiFiAvailabilities createFromParcel(Parcel in) {
			// A parcel holding an unknown name makes valueOf throw IllegalArgumentException, so
			// the writer and the reader need the same set of constants.
			return WeFiWiFiAvailabilities.valueOf(in.readString());
		}

		@Override
		public WeFiWiFiAvailabilities[] newArray(int size) {
		
			return new WeFiWiFiAvailabilities[size];
		}
		
	};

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



	private final int m_Value;
	


	private WeFiWiFiAvailabilities(int value) {
		m_Value = value;
	}

	/**
	 * For example, CAPTIVE returns 2 and APPROVED returns 7.
	 */
	public int getValue() {
		return m_Value;
	}

}
