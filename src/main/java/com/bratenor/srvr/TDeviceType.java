/*
 * Device kinds with ids 0 to 7 in declaration order, converted both ways by FromIntToEnum and
 * FromEnumToInt.
 */
package com.bratenor.srvr;

import com.bratenor.xcpt.WfException;

public enum TDeviceType
{
	DTP_UNKNOWN         (0),
	DTP_DESKTOP         (1),
	DTP_LAPTOP          (2),
	DTP_NETBOOK         (3),
	DTP_SMART_PHONE     (4),
	DTP_POCKET_PC       (5),
	DTP_MUSIC_PLAYER    (6),
	DTP_TABLET          (7),
	;

	private int mId;

	/**
	 * Scans values() for a matching id. For example 7 returns DTP_TABLET, and any unmatched id
	 * throws WfException instead of defaulting to DTP_UNKNOWN.
	 */
	public static TDeviceType FromIntToEnum( int id ) throws WfException
	{
		for( TDeviceType c: values() )
		{
			if( c.mId == id )
				return c;
		}

		throw new WfException( "Illegal TDeviceType: " + id );
	}

	public int FromEnumToInt()
	{
		return mId;
	}

	private TDeviceType( int id )
	{
		mId = id;
	}
}
