/*
 * Lists the relation of an access point to the user, which WeFiAPInfo.isPublic checks against
 * home-or-friend and workplace. Parcels carry the constant's name, not its int value, and CREATOR
 * reads it back with valueOf, so renaming a constant breaks reading parcels written under the old
 * name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiApAffinity implements Parcelable {
    APA_NONE           (0),
    APA_HOME_OR_FRIEND (1),
    APA_WORKPLACE      (2);
	
    private final int m_Value;

    WeFiApAffinity(int value) {
		m_Value = value;
	}
    
    public int getValue()
    {
    	return m_Value;
    }

    public static final Parcelable.Creator<WeFiApAffinity> CREATOR = new Parcelable.Creator<WeFiApAffinity>() {
        public WeFiApAffinity createFromParcel(Parcel in) {
            return WeFiApAffinity.valueOf(in.readString());
        }

        public WeFiApAffinity[] newArray(int size) {
            return new WeFiApAffinity[size];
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
