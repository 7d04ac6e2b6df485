package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Identifies one SDK client to the service, together with the callback flags it asks for. Two
 * identities are equal when their ids are.
 */
public class WeFiSdkClientIdentity extends WeFiParcelable
{
	private String m_id;
	private long m_levelFlags;

	public static final Parcelable.Creator<WeFiSdkClientIdentity> CREATOR = new Parcelable.Creator<WeFiSdkClientIdentity>() {
		public WeFiSdkClientIdentity createFromParcel(Parcel in) {
			WeFiSdkClientIdentity res = new WeFiSdkClientIdentity(0);
			res.readFromParcel(in);
			return res;
		}

		public WeFiSdkClientIdentity[] newArray(int size) {
			return new WeFiSdkClientIdentity[size];
		}
	};

	public WeFiSdkClientIdentity(long levelFlags) {
		m_id = UUID.randomUUID().toString();
		m_levelFlags = levelFlags;
	}

	public Long levelFlags() {
		return m_levelFlags;
	}

	/**
	 * True when the client asked for the given callback.
	 */
	public boolean wants(WeFiCallbackBitFlags flag) {
		return (m_levelFlags & flag.getValue()) != 0;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof WeFiSdkClientIdentity) && m_id.equals(((WeFiSdkClientIdentity) o).m_id);
	}

	@Override
	public int hashCode() {
		return m_id.hashCode();
	}

	@Override
	public String toString() {
		return m_id + "/" + Long.toHexString(m_levelFlags);
	}
}
