/*
 * Maps the platform battery-health codes onto named constants that can be passed inside a Parcel.
 * Each constant stores its platform code, which getValue() returns, and fromInt converts a code
 * back into a constant. Any code fromInt does not know is logged and mapped to UNKNOWN. Parcels
 * carry the constant's name rather than its code, so reading them back relies on valueOf.
 */
package com.bratenor.sdk.common;

import android.os.BatteryManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

public enum WeFiBatteryHealth implements Parcelable {
    /*
     * Unknown battery health.
     */
    UNKNOWN(BatteryManager.BATTERY_HEALTH_UNKNOWN),
    /*
     * Good battery health.
     */
    GOOD(BatteryManager.BATTERY_HEALTH_GOOD),
    /*
     * Battery health is overheat.
     */
    OVERHEAT(BatteryManager.BATTERY_HEALTH_OVERHEAT),
    /*
     * Battery is dead.
     */
    DEAD(BatteryManager.BATTERY_HEALTH_DEAD),
    /*
     * Battery is over-voltage.
     */
    OVER_VOLTAGE(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE),
    /*
     * Battery is in unspecified failure condition.
     */
    UNSPECIFIED_FAILURE(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE),
    /*
     * Battery is cold.
     */
    Cold(BatteryManager.BATTERY_HEALTH_COLD);

    protected static final LogChannel LOG = BaseLogger.getLogger();

    // converts int value to WeFiBatteryHealth
    public static WeFiBatteryHealth fromInt(int aVal) throws Exception {
        WeFiBatteryHealth retVal = null;

        // The case labels are written as literals, not taken from the stored codes, so a constant
        // that is added or renamed must also be listed here; for example, fromInt(7) yields Cold
        // and fromInt(3) yields OVERHEAT.
        switch (aVal) {
            case 1:
                retVal = UNKNOWN;
                break;
            case 2:
                retVal = GOOD;
                break;
            case 3:
                retVal = OVERHEAT;
                break;
            case 4:
                retVal = DEAD;
                break;
            case 5:
                retVal = OVER_VOLTAGE;
                break;
            case 6:
                retVal = UNSPECIFIED_FAILURE;
                break;
            case 7:
                retVal = Cold;
                break;
            // Any other code, such as 0 or 8, is logged and mapped to UNKNOWN, so callers never
            // receive null.
            default:
                LOG.e("Can't convert value " + aVal + " to WeFiBatteryHealth");
                retVal = UNKNOWN;
                break;
        }

        return retVal;
    }

    public static final Creator<WeFiBatteryHealth> CREATOR = new Creator<WeFiBatteryHealth>() {
        public WeFiBatteryHealth createFromParcel(Parcel aIn) {
            // valueOf throws if the string is not an exact constant name, so renaming a constant
            // breaks reading parcels written under the old name.
            return WeFiBatteryHealth.valueOf(aIn.readString());
        }

        public WeFiBatteryHealth[] newArray(int aSize) {
            return new WeFiBatteryHealth[aSize];
        }
    };

    public void writeToParcel(Parcel aOut) {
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

    WeFiBatteryHealth(int aVal) {
        m_Value = aVal;
    }

    public int getValue() {
        return this.m_Value;
    }
}
