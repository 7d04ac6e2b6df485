/*
 * Names the service side and its numeric version, carried across a Parcel as the JSON string
 * WeFiParcelable writes. The name is readable through getName, and the version only through
 * toString as name(version).
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version of the SDK service side in the engine.
 */
public class WeFiSdkServiceVersion extends WeFiParcelable
{
	private String m_name;
	private long m_version;

	public static final Parcelable.Creator<WeFiSdkServiceVersion> CREATOR = new Parcelable.Creator<WeFiSdkServiceVersion>() {
		public WeFiSdkServiceVersion createFromParcel(Parcel in) {
			// These are starting values only. readFromParcel fills the fields from the JSON.
			WeFiSdkServiceVersion res = new WeFiSdkServiceVersion(null, 0);
			res.readFromParcel(in);
			return res;
		}

		public WeFiSdkServiceVersion[] newArray(int size) {
			return new WeFiSdkServiceVersion[size];
		}
	};

	public WeFiSdkServiceVersion(String name, long version) {
		m_name = name;
		m_version = version;
	}

	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return m_name + "(" + m_version + ")";
	}
}
