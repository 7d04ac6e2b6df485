/*
 * Names the platform battery charging states and lets them travel inside a Parcel. Each constant
 * keeps its platform code for getValue(), and fromInt converts a code back to a constant, falling
 * back to UNKNOWN with an error log. Parceling writes only the constant's name, which
 * createFromParcel turns back into the constant.
 */
package com.bratenor.sdk.common;

import android.os.BatteryManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

public enum WeFiBatteryStatus implements Parcelable {
    /**
     * Battery status is unknown.
     */
    UNKNOWN(BatteryManager.BATTERY_STATUS_UNKNOWN),
    /**
     * Battery status is charging.
     */
    CHARGING(BatteryManager.BATTERY_STATUS_CHARGING),
    /**
     * Battery status is discharging.
     */
    DISCHARGING(BatteryManager.BATTERY_STATUS_DISCHARGING),
    /**
     * Battery status is not-charging.
     */
    NOT_CHARGING(BatteryManager.BATTERY_STATUS_NOT_CHARGING),
    /**
     * Battery status is full.
     */
    FULL(BatteryManager.BATTERY_STATUS_FULL);
    
    protected static final LogChannel LOG = BaseLogger.getLogger();

    // converts int value to WeFiBatteryStatus
    public static WeFiBatteryStatus fromInt(int aVal) throws Exception {
        WeFiBatteryStatus retVal = null;

        // Labels 1 to 5 map, in declaration order, to UNKNOWN, CHARGING, DISCHARGING, NOT_CHARGING
        // and FULL, so fromInt(2) returns CHARGING.
        switch (aVal) {
            case 1:
                retVal = UNKNOWN;
                break;
            case 2:
                retVal = CHARGING;
                break;
            case 3:
                retVal = DISCHARGING;
                break;
            case 4:
                retVal = NOT_CHARGING;
                break;
            case 5:
                retVal = FULL;
                break;
            // Out-of-range codes such as 0 or 6 are logged and reported as UNKNOWN rather than
            // null.
            default:
                LOG.e("Can't convert value " + aVal + " to WeFiBatteryStatus");
                retVal = UNKNOWN;
                break;
        }

        return retVal;
    }

    public static final Creator<WeFiBatteryStatus> CREATOR = new Creator<WeFiBatteryStatus>() {
        public WeFiBatteryStatus createFromParcel(Parcel aIn) {
            return WeFiBatteryStatus.valueOf(aIn.readString());
        }

        public WeFiBatteryStatus[] newArray(int aSize) {
            return new WeFiBatteryStatus[aSize];
        }
    };

    public void writeToParcel(Parcel aOut) {
        aOut.writeString(name());
    }

    @Override
    public void writeToParcel(Parcel aDest, int aFlags) {
        // The flags argument is ignored; both overloads write the same single name string.
        writeToParcel(aDest);        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds the platform code passed to the constructor; it is not written to parcels, since only
     * the name is.
     */
    private final int m_Value;

    WeFiBatteryStatus(int aVal) {
        m_Value = aVal;
    }

    public int getValue() {
        return this.m_Value;
    }
}
