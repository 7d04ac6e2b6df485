/*
 * Names the three Android location providers the SDK can refer to, each carrying the matching
 * LocationManager provider string returned by getName.
 */
package com.bratenor.sdk.common;

import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

public enum WeFiLocationProvider implements Parcelable
{
	GPS(LocationManager.GPS_PROVIDER), NETWORK(LocationManager.NETWORK_PROVIDER), PASSIVE(LocationManager.PASSIVE_PROVIDER);

	private final String m_name;

	private WeFiLocationProvider(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The parcel holds the constant name such as "GPS", not the provider string from getName.
	 * valueOf throws on any name it does not know.
	 */
	public static final Parcelable.Creator<WeFiLocationProvider> CREATOR = new Parcelable.Creator<WeFiLocationProvider>()
	{
		public WeFiLocationProvider createFromParcel(Parcel in)
		{
			return WeFiLocationProvider.valueOf(in.readString());
		}

		public WeFiLocationProvider[] newArray(int size)
		{
			return new WeFiLocationProvider[size];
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
