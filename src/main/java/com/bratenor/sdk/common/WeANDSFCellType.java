/*
 * Names the radio technologies of a cell network, each with a numeric value and its generation.
 * The values run from 0 for UNKNOWN to 15 for HSPAP, in declaration order. Parceling uses the
 * constant name, so this number is not what crosses processes.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Radio technology of a cell network.
 */
public enum WeANDSFCellType implements Parcelable
{
	/**
	 * UNKNOWN is the only constant with an empty generation, and LTE is the only 4G constant.
	 */
	UNKNOWN(0, ""),
	GPRS(1, "2G"),
	EDGE(2, "2G"),
	UMTS(3, "3G"),
	CDMA(4, "2G"),
	EVDO_0(5, "3G"),
	EVDO_A(6, "3G"),
	TYPE_1xRTT(7, "2G"),
	HSDPA(8, "3G"),
	HSUPA(9, "3G"),
	HSPA(10, "3G"),
	IDEN(11, "2G"),
	EVDO_B(12, "3G"),
	LTE(13, "4G"),
	EHRPD(14, "3G"),
	HSPAP(15, "3G");

	private final int m_Value;
	private final String m_cellGType;

	WeANDSFCellType(int value, String cellGType) {
		m_Value = value;
		m_cellGType = cellGType;
	}

	/**
	 * The generation of the technology ("2G", "3G" or "4G"), empty when unknown.
	 */
	public String getCellGType() {
		return m_cellGType;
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
