/*
 * Represents the platform's cellular phone radio types as Parcelable constants, each holding the
 * TelephonyManager code that getValue() returns. Only the constant's name goes into a Parcel, and
 * createFromParcel maps it back with valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

public enum WeFiCellPhoneType implements Parcelable {
    //Cellular Phone Type none.
    NONE(TelephonyManager.PHONE_TYPE_NONE),
    //Cellular Phone Type GSM.
    GSM(TelephonyManager.PHONE_TYPE_GSM),
    //Cellular Phone Type CDMA.
    CDMA(TelephonyManager.PHONE_TYPE_CDMA),
    //Cellular Phone Type SIP.
    SIP(TelephonyManager.PHONE_TYPE_SIP);

    public static final Creator<WeFiCellPhoneType> CREATOR = new Creator<WeFiCellPhoneType>()
    {
        public WeFiCellPhoneType createFromParcel(Parcel aIn)
        {
            // An unknown or renamed name makes valueOf throw, so the names here form the parcel
            // format.
            return WeFiCellPhoneType.valueOf(aIn.readString());
        }

        public WeFiCellPhoneType[] newArray(int aSize)
        {
            return new WeFiCellPhoneType[aSize];
        }
    };
    
    public void writeToParcel(Parcel aOut)
    {
        // The stored code is not written, so a reader needs nothing but this string.
        aOut.writeString(name());
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        writeToParcel(aDest);        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private final int m_Value;
    WeFiCellPhoneType(int aVal)
    {
        m_Value = aVal;
    }

    public int getValue()
    {
        return this.m_Value;
    }
}
