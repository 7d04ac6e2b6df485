/*
 * Labels how a captive connection is paid for, pairing each label with a fixed code from 0 to 3
 * that getValue() returns. The label's name, not its code, is what travels in a Parcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiCaptivePayType implements Parcelable {
    //Captive connection Pay type unknown.
    PYT_UNKNOWN(0),
    //Captive connection payed type.
    PYT_PAID(1),
    //Captive connection open type.
    PYT_FREE(2),
    //Captive connection with membership type.
    PYT_MEMBERSHIP(3);

    public static final Creator<WeFiCaptivePayType> CREATOR = new Creator<WeFiCaptivePayType>()
    {
        public WeFiCaptivePayType createFromParcel(Parcel aIn)
        {
            // valueOf throws for any string that is not an exact constant name, so parcels must be
            // read back with names this enum still declares.
            return WeFiCaptivePayType.valueOf(aIn.readString());
        }

        public WeFiCaptivePayType[] newArray(int aSize)
        {
            return new WeFiCaptivePayType[aSize];
        }
    };
    
    public void writeToParcel(Parcel aOut)
    {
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
    WeFiCaptivePayType(int aVal)
    {
        m_Value = aVal;
    }

    public int getValue()
    {
        return this.m_Value;
    }
}
