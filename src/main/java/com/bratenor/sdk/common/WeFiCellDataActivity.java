package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

//Cellular data activity
public enum WeFiCellDataActivity implements Parcelable {
    //Cellular data activity indicate NONE direction
    NONE(TelephonyManager.DATA_ACTIVITY_NONE),
    //Cellular data activity indicate IN direction
    IN(TelephonyManager.DATA_ACTIVITY_IN),
    //Cellular data activity indicate OUT direction
    OUT(TelephonyManager.DATA_ACTIVITY_OUT),
    //Cellular data activity indicate INOUT direction
    INOUT(TelephonyManager.DATA_ACTIVITY_INOUT),
    //Cellular data activity indicate Dormant
    DORMANT(TelephonyManager.DATA_ACTIVITY_DORMANT);

    /**
     * Reads back the constant name written by writeToParcel; the TelephonyManager value is not
     * parceled. valueOf throws IllegalArgumentException for a name no constant has.
     */
    public static final Creator<WeFiCellDataActivity> CREATOR = new Creator<WeFiCellDataActivity>()
    {
        public WeFiCellDataActivity createFromParcel(Parcel aIn)
        {
            return WeFiCellDataActivity.valueOf(aIn.readString());
        }

        public WeFiCellDataActivity[] newArray(int aSize)
        {
            return new WeFiCellDataActivity[aSize];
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

    /**
     * Holds the TelephonyManager DATA_ACTIVITY code, so getValue() can be compared with that API's
     * results.
     */
    private final int m_Value;
    WeFiCellDataActivity(int aVal)
    {
        m_Value = aVal;
    }

    public int getValue()
    {
        return this.m_Value;
    }
}
