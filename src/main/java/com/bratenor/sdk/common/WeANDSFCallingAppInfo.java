/*
 * Describes the calling application by version name, version code and package, plus an engine
 * version that is set later. equals compares the code, name and package. The engine version takes
 * no part in equals or hashCode, so two infos that differ only there are equal. CREATOR rebuilds
 * one from a parcel by filling an empty instance through readFromParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The application that calls the engine through the SDK: its version name, version code and
 * package. Two infos are equal when all three match.
 */
public class WeANDSFCallingAppInfo extends WeFiParcelable
{
	private String m_name;
	private int m_version;
	private String m_packageName;
	private String m_engineVersion;

	public static final Parcelable.Creator<WeANDSFCallingAppInfo> CREATOR = new Parcelable.Creator<WeANDSFCallingAppInfo>() {
		public WeANDSFCallingAppInfo createFromParcel(Parcel in) {
			WeANDSFCallingAppInfo res = new WeANDSFCallingAppInfo();
			res.readFromParcel(in);
			return res;
		}

		public WeANDSFCallingAppInfo[] newArray(int size) {
			return new WeANDSFCallingAppInfo[size];
		}
	};

	private WeANDSFCallingAppInfo() {
	}

	public WeANDSFCallingAppInfo(String name, int version, String packageName) {
		m_name = name;
		m_version = version;
		m_packageName = packageName;
	}

	public String name() {
		return m_name;
	}

	public String packageName() {
		return m_packageName;
	}

	public void setWefiEngineVersion(String engineVersion) {
		m_engineVersion = engineVersion;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WeANDSFCallingAppInfo))
			return false;
		WeANDSFCallingAppInfo other = (WeANDSFCallingAppInfo) o;
		// TextUtils.equals counts two nulls as equal, so infos with null names or packages can
		// still match.
		return m_version == other.m_version && android.text.TextUtils.equals(m_name, other.m_name)
				&& android.text.TextUtils.equals(m_packageName, other.m_packageName);
	}

	@Override
	public int hashCode() {
		// Uses only the package and code, both of which equals compares, so equal infos hash
		// alike; e.g. a null package with code 5 hashes to 5.
		return m_packageName == null ? m_version : m_packageName.hashCode() * 31 + m_version;
	}

	@Override
	public String toString() {
		return m_packageName + "," + m_name + "," + m_version;
	}
}
