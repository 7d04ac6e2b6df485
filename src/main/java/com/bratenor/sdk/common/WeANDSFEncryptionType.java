/*
 * Lists how a Wi-Fi network can be encrypted, each constant with a fixed int code. It sends one
 * across a Parcel by constant name, not by code.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Encryption of a Wi-Fi network.
 */
public enum WeANDSFEncryptionType implements Parcelable
{
	NOT_ENCRYPTED(0),
	WEP_ENCRYPTED(1),
	WPA_ENCRYPTED(2),
	WPA2_ENCRYPTED(3),
	WPA2PEAP_ENCRYPTED(4),
	GENERAL_ENCRYPTED(5),
	UNKNOWN_ENC(6);

	/**
	 * Codes run from 0 to 6 in declaration order. getValue returns them, but writeToParcel never
	 * writes them.
	 */
	private final int m_Value;

	WeANDSFEncryptionType(int value) {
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

	public static final Parcelable.Creator<WeANDSFEncryptionType> CREATOR = new Parcelable.Creator<WeANDSFEncryptionType>() {
		public WeANDSFEncryptionType createFromParcel(Parcel in) {
			// Reading goes by name, so reordering or recoding constants does not affect parcels,
			// but renaming one makes valueOf throw.
			return WeANDSFEncryptionType.valueOf(in.readString());
		}

		public WeANDSFEncryptionType[] newArray(int size) {
			return new WeANDSFEncryptionType[size];
		}
	};
}
