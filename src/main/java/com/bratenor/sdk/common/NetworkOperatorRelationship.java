/*
 * Seven-constant enum with codes 0 through 6 in declaration order, so ordinal() equals value() for
 * each constant. fromInt and value convert between code and constant, while parceling uses the
 * constant name instead of the code.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum NetworkOperatorRelationship implements Parcelable
{
	UNKNOWN(0),
	HOME_OWN_NETWORK(1),
	NATIONAL_ROAMING_PARTNER(2),
	INTERNATIONAL_ROAMING_PARTNER(3),
	OTHER_ROAMING_PARTNER(4),
	CORPORATE(5),
	COMPETITOR(6);

	private int m_val;

	private NetworkOperatorRelationship(int val) { m_val = val; }

	public static NetworkOperatorRelationship fromInt(int val)
	{
		NetworkOperatorRelationship retVal;

		switch (val) {
			case 0:
				retVal = UNKNOWN;
				break;
			case 1:
				retVal = HOME_OWN_NETWORK;
				break;
			case 2:
				retVal = NATIONAL_ROAMING_PARTNER;
				break;
			case 3:
				retVal = INTERNATIONAL_ROAMING_PARTNER;
				break;
			case 4:
				retVal = OTHER_ROAMING_PARTNER;
				break;
			case 5:
				retVal = CORPORATE;
				break;
			case 6:
				retVal = COMPETITOR;
				break;
			default:
				// Codes outside 0 to 6 throw UnsupportedOperationException, an unchecked exception
				// that callers need not declare.
				throw new UnsupportedOperationException("Can't convert "+val+" to NetworkOperatorRelationship value");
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
		writeToParcel(dest);
	}

	public static final Parcelable.Creator<NetworkOperatorRelationship> CREATOR = new Parcelable.Creator<NetworkOperatorRelationship>()
	{
		public NetworkOperatorRelationship createFromParcel(Parcel in)
		{
			// valueOf throws IllegalArgumentException for an unknown name, so renaming a constant
			// stops parcels that carry the old name from being read.
			return NetworkOperatorRelationship.valueOf(in.readString());
		}

		public NetworkOperatorRelationship[] newArray(int size)
		{
			return new NetworkOperatorRelationship[size];
		}
	};
}
