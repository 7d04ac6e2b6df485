/*
 * Two-choice preference with codes 0 for ALWAYS_TURN_ON and 1 for NEVER_TURN_ON, converted through
 * fromInt and value and parceled by constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum TurnWiFiOnPref implements Parcelable
{

	ALWAYS_TURN_ON(0),
	NEVER_TURN_ON(1);

	private int m_val;

	private TurnWiFiOnPref (int val) { m_val = val; }

	public static TurnWiFiOnPref fromInt(int val) {

		TurnWiFiOnPref retVal;

		switch (val) {
			case 0:
				retVal = ALWAYS_TURN_ON;
				break;
			case 1:
				retVal = NEVER_TURN_ON;
				break;
			default:
				// Any other code, such as 2, throws UnsupportedOperationException rather than
				// picking a default choice.
				throw new UnsupportedOperationException("Can't convert "+val+" to TurnWiFiOnPref value");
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

	public static final Parcelable.Creator<TurnWiFiOnPref> CREATOR = new Parcelable.Creator<TurnWiFiOnPref>()
	{
		public TurnWiFiOnPref createFromParcel(Parcel in)
		{
			// valueOf needs the exact constant name that writeToParcel wrote.
			return TurnWiFiOnPref.valueOf(in.readString());
		}

		public TurnWiFiOnPref[] newArray(int size)
		{
			return new TurnWiFiOnPref[size];
		}
	};

}
