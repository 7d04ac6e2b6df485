package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Radio technology of a cell network.
 */
public enum WeANDSFCellType implements Parcelable
{
	UNKNOWN(0),
	GPRS(1),
	EDGE(2),
	UMTS(3),
	CDMA(4),
	EVDO_0(5),
	EVDO_A(6),
	TYPE_1xRTT(7),
	HSDPA(8),
	HSUPA(9),
	HSPA(10),
	IDEN(11),
	EVDO_B(12),
	LTE(13),
	EHRPD(14),
	HSPAP(15);

	private final int m_Value;

	WeANDSFCellType(int value) {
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

	public static final Parcelable.Creator<WeANDSFCellType> CREATOR = new Parcelable.Creator<WeANDSFCellType>() {
		public WeANDSFCellType createFromParcel(Parcel in) {
			return WeANDSFCellType.valueOf(in.readString());
		}

		public WeANDSFCellType[] newArray(int size) {
			return new WeANDSFCellType[size];
		}
	};
}
