/*
 * Enum of four constants, each with a fixed string code from "0" to "3", that can cross a Parcel.
 * It is written and read back by constant name, not by its code, so renaming a constant breaks
 * parcels already written.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiUgmDomain implements Parcelable {
	PUBLIC("0"),
	HOME("1"),
	OFFICE("2"), 
	CLEAR("3");
	
	/**
	 * createFromParcel passes the string it reads to valueOf, which throws
	 * IllegalArgumentException for a name that no constant has.
	 */
	public static final Parcelable.Creator<WeFiUgmDomain> CREATOR = new Parcelable.Creator<WeFiUgmDomain>() {
	
		@Override
		public WeFiUgmDomain createFromParcel(Parcel in) {
			return WeFiUgmDomain.valueOf(in.readString());
		}

		@Override
		public WeFiUgmDomain[] newArray(int size) {
		
			return new WeFiUgmDomain[size];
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
	
	private final String m_Value;
	
	WeFiUgmDomain(String value) {
		m_Value = value;
	}
	
	/**
	 * Returns the string code, for example "2" for OFFICE.
	 */
	public String getValue() {
		return m_Value;
	}
	
}
