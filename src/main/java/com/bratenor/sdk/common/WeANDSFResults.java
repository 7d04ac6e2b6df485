package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an SDK request, returned by the service and passed to the callbacks.
 */
public enum WeANDSFResults implements Parcelable
{
	OK(0),
	GENERAL_ERROR(1),
	INVALID_CLIENT(2),
	INVALID_KEY(3),
	KEY_EXPIRED(4),
	KEY_LEVEL_TOO_LOW(5),
	ALREADY_INITIALIZED(6),
	INIT_IN_PROGRESS_ON_CLIENT(7),
	INIT_IN_PROGRESS_ON_SERVICE(8),
	BIND_IN_PROGRESS(9),
	BIND_REQUEST_IN_CLIENT_QUEUE(10),
	BINDING_SUCCESSFULL(11),
	EULA_NOT_ACCEPTED(12),
	INIT_FAILED_NOT_ALLOWED_BY_CARRIER(13),
	INIT_FAILED_WEFI_ALREADY_INSTALLED(14),
	INIT_FAILED_NOT_MASTER_WEFI_APP(15),
	INVALID_SEARCH_FILTER(16),
	SEARCH_FILES_NOT_FOUND(17);

	private final int m_Value;

	WeANDSFResults(int value) {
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

	public static final Parcelable.Creator<WeANDSFResults> CREATOR = new Parcelable.Creator<WeANDSFResults>() {
		public WeANDSFResults createFromParcel(Parcel in) {
			return WeANDSFResults.valueOf(in.readString());
		}

		public WeANDSFResults[] newArray(int size) {
			return new WeANDSFResults[size];
		}
	};
}
