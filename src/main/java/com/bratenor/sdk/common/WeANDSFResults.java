/*
 * Lists the outcomes an SDK request can have, from OK through key, initialization, binding and
 * search failures, and passes one across a Parcel as its constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an SDK request, returned by the service and passed to the callbacks.
 */
public enum WeANDSFResults implements Parcelable
{
	OK,
	GENERAL_ERROR,
	INVALID_CLIENT,
	INVALID_KEY,
	KEY_EXPIRED,
	KEY_LEVEL_TOO_LOW,
	ALREADY_INITIALIZED,
	INIT_IN_PROGRESS_ON_CLIENT,
	INIT_IN_PROGRESS_ON_SERVICE,
	BIND_IN_PROGRESS,
	BIND_REQUEST_IN_CLIENT_QUEUE,
	BINDING_SUCCESSFULL,
	EULA_NOT_ACCEPTED,
	INIT_FAILED_NOT_ALLOWED_BY_CARRIER,
	INIT_FAILED_WEFI_ALREADY_INSTALLED,
	INIT_FAILED_NOT_MASTER_WEFI_APP,
	INVALID_SEARCH_FILTER,
	SEARCH_FILES_NOT_FOUND;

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
			// Lookup is by name, so constants can be added or reordered without breaking older
			// parcels. A renamed or removed constant makes valueOf throw IllegalArgumentException.
			return WeANDSFResults.valueOf(in.readString());
		}

		public WeANDSFResults[] newArray(int size) {
			return new WeANDSFResults[size];
		}
	};
}
