package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiFindWiFiResult implements Parcelable {
	SUCCESS (0), // We have a spot to connect to  for current location 
	NO_SPOTS_FOR_LOCATION (1), // No spot for location  
	INVALID_LOCATION (2), // Invalid request 
	WEFI_SERVERS_UNAVIALABLE (3), // Was not able to communicate with the WeFi servers 
	GENERAL_ERROR (4), // There was a general error
	IGNORED_BY_SERVICE(5); 
	
	private final int m_Value;
	
	WeFiFindWiFiResult(int value) {
    	m_Value = value;
    }
    
    public int getValue() {
    	return m_Value;
    }
    
    /**
     * Sent as name(), so renaming any constant breaks reading on a side that still has the old
     * name.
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
    public static final Parcelable.Creator<WeFiFindWiFiResult> CREATOR = new Parcelable.Creator<WeFiFindWiFiResult>() {
        public WeFiFindWiFiResult createFromParcel(Parcel in) {
        	// valueOf throws on a name it does not know. No result falls back to GENERAL_ERROR.
        	return WeFiFindWiFiResult.valueOf(in.readString());
        }
        public WeFiFindWiFiResult[] newArray(int size) {
            return new WeFiFindWiFiResult[size];
        }
    };
}
