package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a community cache download.
 */
public enum WeANDSFCacheDownloadResult implements Parcelable
{
	SUCCESS(0),
	NO_UPDATE_REQUIRED(1),
	BLOCKED_BY_TRAFFIC_REDUCTION(2),
	GENERAL_FAILURE(3);

	private final int m_Value;

	WeANDSFCacheDownloadResult(int value) {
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

	public static final Parcelable.Creator<WeANDSFCacheDownloadResult> CREATOR = new Parcelable.Creator<WeANDSFCacheDownloadResult>() {
		public WeANDSFCacheDownloadResult createFromParcel(Parcel in) {
			return WeANDSFCacheDownloadResult.valueOf(in.readString());
		}

		public WeANDSFCacheDownloadResult[] newArray(int size) {
			return new WeANDSFCacheDownloadResult[size];
		}
	};
}
