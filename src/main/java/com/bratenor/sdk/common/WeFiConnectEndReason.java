/*
 * Lists why a connection ended, pairing each reason with an integer code from 0 to 5, and carries
 * the reason through a Parcel by its name alone.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

//
//Reflects the reason why the connect ended
// 
public enum WeFiConnectEndReason implements Parcelable
{
	UNKNOWN(0),
	FOUND_BETTER_QUALITY(1),
	SERVICE_DEGRADATION(2),
	MANUAL_DISCONNECT(3),
	WIFI_DISABLED(4),
	SUCCESS(5);

	private final int m_Value;

	WeFiConnectEndReason(int value) {
		m_Value = value;
	}
	public int getValue() {
		return m_Value;
	}
	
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
    public static final Parcelable.Creator<WeFiConnectEndReason> CREATOR = new Parcelable.Creator<WeFiConnectEndReason>() {
        public WeFiConnectEndReason createFromParcel(Parcel in) {
        	// A name unknown to this side, such as one added only on the sender, makes valueOf
        	// throw IllegalArgumentException instead of returning UNKNOWN.
        	return WeFiConnectEndReason.valueOf(in.readString());
        }
        public WeFiConnectEndReason[] newArray(int size) {
            return new WeFiConnectEndReason[size];
        }
    };
}
