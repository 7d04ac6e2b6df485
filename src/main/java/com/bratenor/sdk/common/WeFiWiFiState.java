package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiWiFiState implements Parcelable {
	
	UNKNOWN(0),				/* Unknown */
	DISABLING(1),			/* Disabling- from being connected on to disabled */
	DISABLED(2),			/* Disabled */
	ENABLING(3),			/* Enabling- from being disabled to enabled */
	IDLE(4),                /* Enabled, but not connected */
	/**
	 * No constant has code 6, so codes are not ordinals: ASSOCIATING is ordinal 6, but getValue
	 * returns 7.
	 */
	SEARCHING(5),			/* Scanning for a network */
	
	/* Phases of connection - in order */
	ASSOCIATING(7), 		/* Associating with the access point */
	DHCP_PHASE(8), 			/* DHCP (getting an IP address) */
	
	CHECKING_INTERNET(9),    /* Checking internet connectivity */
	INTERNET(10),			/* Connected to internet */
	NO_INTERNET(11);		/* Connected, but no internet */

	public static final Parcelable.Creator<WeFiWiFiState> CREATOR = new Parcelable.Creator<WeFiWiFiState>() {
		
		@Override
		public WeFiWiFiState createFromParcel(Parcel in) {
			return WeFiWiFiState.valueOf(in.readString());
		}

		@Override
		public WeFiWiFiState[] newArray(int size) {
		
			return new WeFiWiFiState[size];
		}
		
	};

	public void writeToParcel(Parcel out) {
		// Only the name goes into the parcel, so the gap in codes does not affect unparcelling;
		// valueOf throws on unknown names.
		out.writeString(name());
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
		
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	private final int m_Value;
	WeFiWiFiState(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}
}
