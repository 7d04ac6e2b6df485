/*
 * Wraps the platform's cellular data connection states as constants that can be placed in a
 * Parcel, each carrying the matching TelephonyManager code that getValue() returns. Writing stores
 * only name(), and createFromParcel rebuilds the constant through valueOf.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

//Cellular data state
public enum WeFiCellDataState implements Parcelable {
    //Cellular data state disconnected
    DISCONNECTED(TelephonyManager.DATA_DISCONNECTED),
    //Cellular data state connecting
    CONNECTING(TelephonyManager.DATA_CONNECTING),
    //Cellular data state connected
    CONNECTED(TelephonyManager.DATA_CONNECTED),
    //Cellular data suspended
    SUSPENDED(TelephonyManager.DATA_SUSPENDED);

    public static final Creator<WeFiCellDataState> CREATOR = new Creator<WeFiCellDataState>()
    {
        public WeFiCellDataState createFromParcel(Parcel aIn)
        {
            // A name not declared here makes valueOf throw, so renaming a constant stops earlier
            // parcels from being read.
            return WeFiCellDataState.valueOf(aIn.readString());
        }

        public WeFiCellDataState[] newArray(int aSize)
        {
            return new WeFiCellDataState[aSize];
        }
    };
    
    public void writeToParcel(Parcel aOut)
    {
        aOut.writeString(name());
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        // The flags argument plays no part in what is written.
        writeToParcel(aDest);        
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    private final int m_Value;
    WeFiCellDataState(int aVal)
    {
        m_Value = aVal;
    }

    public int getValue()
    {
        return this.m_Value;
    }
}
