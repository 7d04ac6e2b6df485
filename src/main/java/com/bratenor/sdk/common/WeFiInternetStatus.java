/*
 * Enumerates the internet-reachability states the SDK reports, each with a fixed integer from
 * getValue. Parcels carry the constant's name, so states can cross process boundaries.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiInternetStatus implements Parcelable
{
	WF_INTERNET_UNKNOWN(0),
	WF_NO_INTERNET(1),
	WF_INTERNET_VERIFIED(2),
	WF_CHECK_IN_PROGRESS(3),
	WF_CAPTIVE(4),
	WF_WISPR_NO_CREDENTIALS(5),
	WF_WISPR_WRONG_CREDENTIALS(6),
	WF_WISPR_FAILED_LOGIN(7),
	WF_WISPR_NEEDS_USER_APPORVAL_FOR_LOGIN(8);
	
	private final int m_Value;

	private WeFiInternetStatus(int value)
	{
		m_Value = value;
	}

	public int getValue()
	{
		return m_Value;
	}

	/**
	 * Unparceling looks the constant up by name. A renamed constant breaks older parcels, and an
	 * unknown or null string makes valueOf throw instead of falling back to a default.
	 */
	public static final Parcelable.Creator<WeFiInternetStatus> CREATOR = new Parcelable.Creator<WeFiInternetStatus>()
	{
		public WeFiInternetStatus createFromParcel(Parcel in)
		{
			return WeFiInternetStatus.valueOf(in.readString());
		}

		public WeFiInternetStatus[] newArray(int size)
		{
			return new WeFiInternetStatus[size];
		}
	};

	public void writeToParcel(Parcel out)
	{
		out.writeString(name());
	}

	/**
	 * Flags are ignored; both overloads write the same single name string.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		writeToParcel(dest);
	}

	public int describeContents()
	{
		return 0;
	}
}
