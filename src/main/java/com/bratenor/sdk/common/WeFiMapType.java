/*
 * Lists map types with fixed integer codes and converts in both directions: getValue gives a
 * constant's code and fromInt turns a code back into a constant, logging bad codes. Parcels carry
 * the constant name, not the code.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.BaseUtil;
import com.bratenor.base.LogChannel;

public enum WeFiMapType implements Parcelable
{
	MPT_NOT_MAPPED(0),
	MPT_GPS_BACKBONE(1),
	MPT_MML(2),
	MPT_PARTNER(3),
	/**
	 * Code 4 has no constant, so fromInt sends it to its default branch.
	 */
	MPT_AUTO_MAP(5),
	MPT_AUTO_MAP_BY_LBS_CLASSIFICATION(6),
	MPT_LBS_CLASSIFICATION(7),
	MPT_USE_RSPECIFIED_ADDRESS(8),
	MPT_CELL_LOCATION(9);

	/**
	 * Shared logger, used only for the error in fromInt.
	 */
	protected static final LogChannel LOG = BaseLogger.getLogger();
	
	private final int m_Value;
	
	private WeFiMapType(int value)
	{
		m_Value = value;
	}

	public int getValue()
	{
		return m_Value;
	}

	public static final Parcelable.Creator<WeFiMapType> CREATOR = new Parcelable.Creator<WeFiMapType>()
	{
		public WeFiMapType createFromParcel(Parcel in)
		{
			return WeFiMapType.valueOf(in.readString());
		}

		public WeFiMapType[] newArray(int size)
		{
			return new WeFiMapType[size];
		}
		
	};

	/**
	 * Returns the constant whose code matches. Any other code, such as 4 or -1, is logged as an
	 * error and yields MPT_NOT_MAPPED, which the caller cannot tell apart from a real 0. A new
	 * constant needs its own case added here as well.
	 */
	public static WeFiMapType fromInt(int value) throws Exception
	{
		WeFiMapType res = MPT_NOT_MAPPED;

		switch (value)
		{
		case 0:
			res = MPT_NOT_MAPPED;
			break;
		case 1:
			res = MPT_GPS_BACKBONE;
			break;
		case 2:
			res = MPT_MML;
			break;
		case 3:
			res = MPT_PARTNER;
			break;
		case 5:
			res = MPT_AUTO_MAP;
			break;
		case 6:
			res = MPT_AUTO_MAP_BY_LBS_CLASSIFICATION;
			break;
		case 7:
			res = MPT_LBS_CLASSIFICATION;
			break;
		case 8:
			res = MPT_USE_RSPECIFIED_ADDRESS;
			break;
		case 9:
			res = MPT_CELL_LOCATION;
			break;
		default:
			LOG.e(BaseUtil.buildStr("Illegal TMapType: ", value));
		}
		return res;
	}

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
