/*
 * Enumerates cellular service states, each with a fixed integer code, and moves them across
 * Android process boundaries as Parcelables by writing only the constant's name. A receiver
 * rebuilds the constant by name, so both sides must agree on the names, not on the codes.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiCellServiceState implements Parcelable {
	IN_SERVICE(0), // In service
	OUT_OF_SERVICE(1), // on - no network
	EMERGENCY_ONLY(2), // emergency calls only
	POWER_OFF(3); // off

	private final int m_Value;

	WeFiCellServiceState(int value) {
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
	public static final Parcelable.Creator<WeFiCellServiceState> CREATOR = new Parcelable.Creator<WeFiCellServiceState>() {
		public WeFiCellServiceState createFromParcel(Parcel in) {
			// valueOf throws IllegalArgumentException when the name read matches no constant.
			return WeFiCellServiceState.valueOf(in.readString());
		}

		public WeFiCellServiceState[] newArray(int size) {
			return new WeFiCellServiceState[size];
		}
	};
}
