/*
 * Profile change kinds with codes 0 and 1. fromIntToEnum converts a raw int and rejects any other
 * value, and constants are parceled by name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type of change a profile has undergone.
 */
public enum WeFiProfileChange implements Parcelable {

	/** Profile has been created. */
	PROFILE_CREATED 	 	(0),

	/** Profile has been removed. */
	PROFILE_REMOVED 		(1);

	private final int m_Value;

	private WeFiProfileChange(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

	public static WeFiProfileChange fromIntToEnum(final int value) throws Exception {
		WeFiProfileChange retVal = null;
		// Any value outside 0 and 1 throws. For example, 2 raises "Can't convert value 2 to
		// WeFiProfileChange", so the initial null is never returned.
		switch (value) {
		case 0: retVal = PROFILE_CREATED; break;
		case 1: retVal = PROFILE_REMOVED; break;
		default:
			throw new Exception("Can't convert value " + value + " to WeFiProfileChange");
		}
		return retVal;
	}

    /**
     * The int code is not written; CREATOR reads the name back with valueOf.
     */
    public void writeToParcel(final Parcel out) {
        out.writeString(name());
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	public static final Creator<WeFiProfileChange> CREATOR = new Creator<WeFiProfileChange>() {
		public WeFiProfileChange createFromParcel(final Parcel in) {
			return WeFiProfileChange.valueOf(in.readString());
		}

		public WeFiProfileChange[] newArray(int size) {
			return new WeFiProfileChange[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
