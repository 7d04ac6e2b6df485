/*
 * Three-constant enum with codes 0 to 2 for getValue, carried across a Parcel as its name through
 * writeToParcel and CREATOR.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiWpaAuthType implements Parcelable{
	/**
	 * Codes match the ordinals: WPA_AUTH_DONT_CONNECT is 0 and WPA_AUTH_EAP_TTLS is 2.
	 */
	WPA_AUTH_DONT_CONNECT(0), WPA_AUTH_PEAPv0_EAP_MSCHAPv2(1), WPA_AUTH_EAP_TTLS(2);

	public static final Parcelable.Creator<WeFiWpaAuthType> CREATOR = new Parcelable.Creator<WeFiWpaAuthType>() {
	
		@Override
		public WeFiWpaAuthType createFromParcel(Parcel in) {
			return WeFiWpaAuthType.valueOf(in.readString());
		}

		@Override
		public WeFiWpaAuthType[] newArray(int size) {
		
			return new WeFiWpaAuthType[size];
		}
		
	};

	/**
	 * Both writeToParcel overloads end here, so the int flags never change what is written.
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

	private final int m_Value;
	
	private WeFiWpaAuthType(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

}
