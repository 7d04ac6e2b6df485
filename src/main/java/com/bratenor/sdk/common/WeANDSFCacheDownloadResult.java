/*
 * Gives the outcome of a community cache download: success, no update needed, blocked by traffic
 * reduction, or general failure. It is parceled by its constant name and read back with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a community cache download.
 */
public enum WeANDSFCacheDownloadResult implements Parcelable
{
	SUCCESS,
	NO_UPDATE_REQUIRED,
	BLOCKED_BY_TRAFFIC_REDUCTION,
	GENERAL_FAILURE;

	public void writeToParcel(Parcel out) {
		out.writeString(this.name());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	/**
	 * A return of 0 states that the parcel holds no file descriptors.
	 */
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
