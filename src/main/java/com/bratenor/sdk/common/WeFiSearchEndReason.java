package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

 /**
  * Message of value of WeFiSearchEnded
  */
public enum WeFiSearchEndReason implements Parcelable {
     /**
      * Search Successfully ended
      */
	SUCCESS(0),
	 
	 /**
      * Search Timed-out
      */
    TIMEOUT(1),
    
    /**
     * No Spots
     */
    NO_SPOTS(2),
    
    /**
     * No WeFi Spots Nearby
     */
    NO_INTERNET_SPOT_EXIST(3),
    
    /**
     * Only WeFi Captive Accept Spots Nearby
     */
    CAPTIVE_ACCEPT_EXIST(4),

    /**
     * Only WeFi Captive Sign-In Spots Nearby
     */
    CAPTIVE_SIGNIN_EXIST(5),
    
    /**
     * Only Locked Spots Nearby
     */
    ONLY_LOCKED(6),
    
    /**
     * System Automatically switched from Auto to Manual
     */
    SWITCHED_TO_MANUAL(7),

    /**
     * WiFi is off
     */
    WIFI_OFF(8);

    /**
     * Codes run 0-8 in declaration order, but no method here maps an int back, so the mapping is
     * one-way.
     */
    private final int m_Value;

    WeFiSearchEndReason(int value) {
        m_Value = value;
    }

    public int getValue() {
        return m_Value;
    }

    /**
     * Writes the name. createFromParcel reads it with valueOf, which throws for any name not
     * declared above.
     */
    public void writeToParcel(final Parcel out) {
        out.writeString(name());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest);
    }

    public static final Creator<WeFiSearchEndReason> CREATOR = new Creator<WeFiSearchEndReason>() {
        public WeFiSearchEndReason createFromParcel(final Parcel in) {
            return WeFiSearchEndReason.valueOf(in.readString());
        }

        public WeFiSearchEndReason[] newArray(int size) {
            return new WeFiSearchEndReason[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
