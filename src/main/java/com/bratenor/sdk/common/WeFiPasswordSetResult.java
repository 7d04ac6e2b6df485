/*
 * Result codes for setting a password. Each code has a fixed int from getValue(), and it is passed
 * between processes as a Parcelable that carries only the constant's name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiPasswordSetResult implements Parcelable {

    SUCCESS(0),                  // Success
    PSWD_TOO_SHORT(1),           // Password too short
    PSWD_TOO_LONG(2),            // Password too long
    HEX_EXPECTED(3);             // Hex expected

    private final int m_Value;

    WeFiPasswordSetResult(int value) {
        m_Value = value;
    }

    /**
     * Writes only name(), not m_Value, so the reading side must declare a constant with the same
     * name; renaming one breaks the valueOf call in CREATOR.
     */
    public void writeToParcel(final Parcel out) {
        out.writeString(name());
    }

    public static final Creator<WeFiPasswordSetResult> CREATOR = new Creator<WeFiPasswordSetResult>() {
        public WeFiPasswordSetResult createFromParcel(final Parcel in) {
            return WeFiPasswordSetResult.valueOf(in.readString());
        }

        public WeFiPasswordSetResult[] newArray(int size) {
            return new WeFiPasswordSetResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getValue() {
        return m_Value;
    }
}
