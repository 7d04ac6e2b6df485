/*
 * Two-state cache download enum with fixed integer codes (DOWNLOAD_START is 0, DOWNLOAD_COMPLETE
 * is 1) that fromInt and value convert between. It crosses Android Parcels by constant name:
 * writeToParcel writes name() and CREATOR reads it back with valueOf, so the integer codes are
 * never parceled.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum CommCacheState implements Parcelable
{

	DOWNLOAD_START(0),
	DOWNLOAD_COMPLETE(1);

	private int m_val;

	private CommCacheState (int val) { m_val = val; }

	public static CommCacheState fromInt(int val) {

		CommCacheState retVal;

		switch (val) {
			case 0:
				retVal = DOWNLOAD_START;
				break;
			case 1:
				retVal = DOWNLOAD_COMPLETE;
				break;
			default:
				// Any other code, such as 2 or -1, throws an unchecked exception instead of
				// falling back to a default constant.
				throw new UnsupportedOperationException("Can't convert "+val+" to CommCacheState value");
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

	public static final Parcelable.Creator<CommCacheState> CREATOR = new Parcelable.Creator<CommCacheState>()
	{
		public CommCacheState createFromParcel(Parcel in)
		{
			return CommCacheState.valueOf(in.readString());
		}

		public CommCacheState[] newArray(int size)
		{
			return new CommCacheState[size];
		}
	};
}
