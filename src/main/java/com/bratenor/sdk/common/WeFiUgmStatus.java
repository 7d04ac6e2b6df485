/*
 * Three-state enum with int codes 0, 1 and 2. fromInt maps a code to its constant and value maps
 * the constant back. Parceling goes by constant name through writeToParcel and CREATOR, so the int
 * code is not part of the parceled form.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiUgmStatus implements Parcelable {

	UGMS_UNKNOWN_YET(0),
	UGMS_NOT_ALLOWED(1),
	UGMS_ALLOWED(2);
	
	public static final Parcelable.Creator<WeFiUgmStatus> CREATOR = new Parcelable.Creator<WeFiUgmStatus>() {
	
		@Override
		public WeFiUgmStatus createFromParcel(Parcel in) {
			return WeFiUgmStatus.valueOf(in.readString());
		}

		@Override
		public WeFiUgmStatus[] newArray(int size) {
		
			return new WeFiUgmStatus[size];
		}
		
	};
	private int m_val;
	
	WeFiUgmStatus(int value) {
		m_val = value;
	}
	
	/**
	 * A code outside 0 to 2 throws UnsupportedOperationException instead of returning a default;
	 * for example 1 gives UGMS_NOT_ALLOWED and 3 throws.
	 */
	static public WeFiUgmStatus fromInt(int val) {
		WeFiUgmStatus retVal;
		switch (val) {
		case 0:
			retVal = UGMS_UNKNOWN_YET;
			break;
		case 1:
			retVal = UGMS_NOT_ALLOWED;
			break;
		case 2:
			retVal = UGMS_ALLOWED;
			break;
		default:
			throw new java.lang.UnsupportedOperationException("Can't convert " + val + " to WeFiUgmStatus value");
		}
		
		return retVal;
	}
	
	public int value() {
		return m_val;
	}

	/**
	 * Writes the name, which CREATOR reads back with valueOf, so the writer and the reader must
	 * agree on constant names.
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
	
}
