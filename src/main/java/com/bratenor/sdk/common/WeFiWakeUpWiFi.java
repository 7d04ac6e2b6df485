/*
 * Two-state enum, with OFF coded 0 and ON coded 1, written to a Parcel by name and rebuilt by
 * valueOf in CREATOR.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiWakeUpWiFi implements Parcelable {
	OFF(0), ON(1);


	public static final Parcelable.Creator<WeFiWakeUpWiFi> CREATOR = new Parcelable.Creator<WeFiWakeUpWiFi>() {
	
		@Override
		public WeFiWakeUpWiFi createFromParcel(Parcel in) {
			return WeFiWakeUpWiFi.valueOf(in.readString());
		}

		@Override
		public WeFiWakeUpWiFi[] newArray(int size) {
		
			return new WeFiWakeUpWiFi[size];
		}
		
	};

	public void writeToParcel(Parcel out) {
		out.writeString(name());
		
	}
	
	/**
	 * The flags argument is ignored, so the output is the same single name string either way.
	 */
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
	
	WeFiWakeUpWiFi(int value) {
		m_Value = value;
	}

	/**
	 * Returns the code, 0 for OFF and 1 for ON, which is not the value that gets parceled.
	 */
	public int getValue() {
		return m_Value;
	}
}
