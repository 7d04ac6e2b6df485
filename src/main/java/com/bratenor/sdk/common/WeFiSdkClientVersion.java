/*
 * Names the client library and gives its numeric version, carried as the JSON string
 * WeFiParcelable writes; toString prints name(version).
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version of the SDK client library that a client app carries.
 */
public class WeFiSdkClientVersion extends WeFiParcelable
{
	private String m_name;
	private long m_version;

	public static final Parcelable.Creator<WeFiSdkClientVersion> CREATOR = new Parcelable.Creator<WeFiSdkClientVersion>() {
		public WeFiSdkClientVersion createFromParcel(Parcel in) {
			// The null name and 0 version are only starting values. readFromParcel then fills the
			// fields from the JSON.
			WeFiSdkClientVersion res = new WeFiSdkClientVersion(null, 0);
			res.readFromParcel(in);
			return res;
		}

		public WeFiSdkClientVersion[] newArray(int size) {
			return new WeFiSdkClientVersion[size];
		}
	};

	public WeFiSdkClientVersion(String name, long version) {
		m_name = name;
		m_version = version;
	}

	@Override
	public String toString() {
		return m_name + "(" + m_version + ")";
	}
}
