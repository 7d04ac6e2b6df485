/*
 * Carries an SSID and BSSID pair as a parcelable request value. The public constructor stores the
 * given byte array itself without copying it, and the Parcel CREATOR rebuilds instances through
 * the private constructor, which delegates to readFromParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeANDSFWifiInfoRequest extends WeFiParcelable implements Parcelable {
	private String          m_ssid;
	private byte[]          m_bssid;

	public static final Parcelable.Creator<WeANDSFWifiInfoRequest> CREATOR = new Parcelable.Creator<WeANDSFWifiInfoRequest>() {
		public WeANDSFWifiInfoRequest createFromParcel(Parcel in) {
            return new WeANDSFWifiInfoRequest(in);
        }

        public WeANDSFWifiInfoRequest[] newArray(int size) {
            return new WeANDSFWifiInfoRequest[size];
        }
    };
	
	public WeANDSFWifiInfoRequest(String ssid, byte[] bssid) {
	  m_ssid  = ssid;
	  m_bssid = bssid;
	}
	
	public WeANDSFWifiInfoRequest() { 
	}
	
	private WeANDSFWifiInfoRequest(Parcel in) {
		readFromParcel(in);
	}
	
	public String getSSID() {
		return m_ssid;
	}

	public byte[] getBSSID() {
		return m_bssid;
	}
}
