/*
 * Gives the two origins a location fix can be tagged with, each with a fixed integer, and parcels
 * them by constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represent the origin of the location
 */
public enum WeFiLocationSource implements Parcelable
{
	/**
	 * WeFiLocation maps the gps and fused providers to GPS and every other provider to NETWORK, so
	 * each fix it builds gets one of these two.
	 */
	NETWORK(1), GPS(2);

	private final int m_Value;

	private WeFiLocationSource(int value)
	{
		m_Value = value;
	}

	public int getValue()
	{
		return m_Value;
	}
	
	public static final Parcelable.Creator<WeFiLocationSource> CREATOR = new Parcelable.Creator<WeFiLocationSource>()
	{
		public WeFiLocationSource createFromParcel(Parcel in)
		{
			return WeFiLocationSource.valueOf(in.readString());
		}

		public WeFiLocationSource[] newArray(int size)
		{
			return new WeFiLocationSource[size];
		}
	};

	public void writeToParcel(Parcel out)
	{
		out.writeString(name());
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		writeToParcel(dest);
	}

	public int describeContents()
	{
		return 0;
	}
}
