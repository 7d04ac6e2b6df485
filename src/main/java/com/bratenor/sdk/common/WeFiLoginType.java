/*
 * Lists the login kinds (unknown, accept terms, sign in) with fixed integer codes and parcels them
 * by constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiLoginType implements Parcelable
{
    UNKNOWN(0),
    ACCEPT_TERMS(1),
    SIGN_IN(2);

    private final int m_Value;

    private WeFiLoginType(int value)
    {
        this.m_Value = value;
    }

    public int getValue()
    {
        return m_Value;
    }

    /**
     * Reading back uses valueOf on the stored name, so a renamed constant or a missing string
     * makes unparceling throw rather than fall back to UNKNOWN.
     */
    public static final Parcelable.Creator<WeFiLoginType> CREATOR = new Parcelable.Creator<WeFiLoginType>()
    {
        public WeFiLoginType createFromParcel(Parcel in)
        {
            return WeFiLoginType.valueOf(in.readString());
        }

        public WeFiLoginType[] newArray(int size)
        {
            return new WeFiLoginType[size];
        }
    };

    public void writeToParcel(Parcel out)
    {
        out.writeString(name());
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        writeToParcel(dest);
    }

    public int describeContents()
    {
        return 0;
    }
}
