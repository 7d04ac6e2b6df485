/*
 * Enumerates three master states, UNKNOWN, MASTER and NOT_MASTER, each with an int from getValue.
 * Parceling writes the constant's name, and CREATOR restores it with valueOf, which throws
 * IllegalArgumentException for a name that matches no constant. The flags variant of writeToParcel
 * ignores its flags and delegates.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiAppMasterType implements Parcelable {
    UNKNOWN    (0),
    MASTER     (1),
    NOT_MASTER (2);
	
    private final int m_Value;

    WeFiAppMasterType(int value) {
		m_Value = value;
	}
    
    public int getValue()
    {
    	return m_Value;
    }

    public static final Parcelable.Creator<WeFiAppMasterType> CREATOR = new Parcelable.Creator<WeFiAppMasterType>() {
        public WeFiAppMasterType createFromParcel(Parcel in) {
            return WeFiAppMasterType.valueOf(in.readString());
        }

        public WeFiAppMasterType[] newArray(int size) {
            return new WeFiAppMasterType[size];
        }
    };

    @Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out) {
		out.writeString(name());	
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		writeToParcel(dest);
	}
}
