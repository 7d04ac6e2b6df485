/*
 * Three-constant enum (UNKNOWN 0, HOME_NETWORK 1, WORKPLACE_NETWORK 2) that converts codes through
 * fromInt and value, and parcels by constant name through writeToParcel and CREATOR.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum NetworkUserRelationship implements Parcelable
{

	UNKNOWN(0),
	HOME_NETWORK(1),
	WORKPLACE_NETWORK(2);

	private int m_val;

	private NetworkUserRelationship (int val) { m_val = val; }

	public static NetworkUserRelationship fromInt(int val) {

		NetworkUserRelationship retVal;

		switch (val) {
			case 0:
				retVal = UNKNOWN;
				break;
			case 1:
				retVal = HOME_NETWORK;
				break;
			case 2:
				retVal = WORKPLACE_NETWORK;
				break;
			default:
				// Codes other than 0, 1 or 2 throw rather than map to UNKNOWN, so callers that
				// want a fallback must catch the exception.
				throw new UnsupportedOperationException("Can't convert "+val+" to NetworkUserRelationship value");
		}

		return retVal;
	}

	public int value() { return m_val; }

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out)
	{
		out.writeString(name());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The flags argument is ignored; both overloads write only the constant name.
		writeToParcel(dest);
	}

	public static final Parcelable.Creator<NetworkUserRelationship> CREATOR = new Parcelable.Creator<NetworkUserRelationship>()
	{
		public NetworkUserRelationship createFromParcel(Parcel in)
		{
			return NetworkUserRelationship.valueOf(in.readString());
		}

		public NetworkUserRelationship[] newArray(int size)
		{
			return new NetworkUserRelationship[size];
		}
	};
}
