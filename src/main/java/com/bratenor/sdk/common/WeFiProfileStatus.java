package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current status of a profile associated with a spot.
 */
public enum WeFiProfileStatus implements Parcelable {

	/** Status is unknown. */
	UNKNOWN									(0),

	/** There is no associated profile. */
	NO_PROFILE 								(1),

	/** Has an associated profile, and it is unknown whether created by WeFi. */
	HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT 	(2),

	/** Has an associated profile, which was not created by WeFi. */
	HAS_PROFILE_NOT_CREATED_BY_WEFI 		(3),

	/** Has an associated profile, created by WeFi. */
	HAS_PROFILE_CREATED_BY_WEFI 			(4);

	private final int m_Value;

	WeFiProfileStatus(int value) {
		m_Value = value;
    }
	
	public int getValue() {
		return m_Value;
	}

    /**
     * The parcel carries name(), so the int codes can change freely, but renaming a constant
     * breaks reading on the other side of the parcel.
     */
    public void writeToParcel(final Parcel out) {
        out.writeString(name());
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public static final Creator<WeFiProfileStatus> CREATOR = new Creator<WeFiProfileStatus>() {
		public WeFiProfileStatus createFromParcel(final Parcel in) {
			// A null string here makes valueOf throw NullPointerException.
			return WeFiProfileStatus.valueOf(in.readString());
		}

		public WeFiProfileStatus[] newArray(int size) {
			return new WeFiProfileStatus[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
