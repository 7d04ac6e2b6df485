package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiCellSimState implements Parcelable {
	UNKNOWN(0), // Unknown. 
	ABSENT(1), // No Sim card. 
	PIN_REQUIRED(2), // Locked. 
	PUK_REQUIRED(3), // Locked. 
	NETWORK_LOCKED(4), // Locked. 
	READY(5);// State is working

	private final int m_Value;

	WeFiCellSimState(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

	/**
	 * The parcel carries name(), not getValue(), so a renamed constant cannot be read by a side
	 * that lacks it.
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
	public static final Parcelable.Creator<WeFiCellSimState> CREATOR = new Parcelable.Creator<WeFiCellSimState>() {
		public WeFiCellSimState createFromParcel(Parcel in) {
			// Throws for any name not declared here. There is no fallback to UNKNOWN.
			return WeFiCellSimState.valueOf(in.readString());
		}

		public WeFiCellSimState[] newArray(int size) {
			return new WeFiCellSimState[size];
		}
	};
}
