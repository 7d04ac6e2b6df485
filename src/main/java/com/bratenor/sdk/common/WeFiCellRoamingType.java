package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

//
// Reflects the roaming state of the cellular connection
//
public enum WeFiCellRoamingType implements Parcelable
{
    UNKNOWN         (0),     // Roaming state was not set or defined
    HOME_NETWORK    (1),     // Home network.
    ROAMING_UNKNOWN_TYPE (2), // Roaming network: type unknown
    ROAMING_NATIONAL(3),     // Roaming network: national
    ROAMING_INTERNATIONAL(4);// Roaming network: international

    private final int m_Value;

    WeFiCellRoamingType(int value) {
    	m_Value = value;
    }
    public int getValue() {
    	return m_Value;
    }
    
    /**
     * Parcels by constant name, not by getValue(), so renaming a constant breaks reading on a side
     * that still has the old name. Renumbering or reordering does not.
     */
    public void writeToParcel(Parcel out) {
		out.writeString(this.name()); 
		
	}
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
		
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	/** Static field used to regenerate object, individually or as arrays */
    public static final Parcelable.Creator<WeFiCellRoamingType> CREATOR = new Parcelable.Creator<WeFiCellRoamingType>() {
        public WeFiCellRoamingType createFromParcel(Parcel in) {
        	// valueOf throws IllegalArgumentException for a name this enum lacks and
        	// NullPointerException for a null string.
        	return WeFiCellRoamingType.valueOf(in.readString());
        }
        public WeFiCellRoamingType[] newArray(int size) {
            return new WeFiCellRoamingType[size];
        }
    };
}
