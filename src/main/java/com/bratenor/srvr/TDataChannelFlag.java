/*
 * Enum of data channel kinds with ids 1 to 7; FromIntToEnum and FromEnumToInt convert between an
 * id and its constant.
 */
package com.bratenor.srvr;

import com.bratenor.xcpt.WfException;

public enum TDataChannelFlag
{
	DCF_25G    ( 1 ),
	DCF_3G     ( 2 ),
	DCF_35G    ( 3 ),
	DCF_4G     ( 4 ),
	DCF_GSM    ( 5 ),
	DCF_UMTS   ( 6 ),
	DCF_GPRS   ( 7 ),
	;

	private int mId;

	/**
	 * Does a linear search over values(). For example 3 gives DCF_35G, while 0 or 8 throws
	 * WfException because no constant has that id.
	 */
	public static TDataChannelFlag FromIntToEnum( int id ) throws WfException
	{
		for( TDataChannelFlag c: values() )
		{
			if( c.mId == id )
				return c;
		}

		throw new WfException( "Illegal TDataChannelFlag: " + id );
	}

	public int FromEnumToInt()
	{
		return mId;
	}

	private TDataChannelFlag( int id )
	{
		mId = id;
	}
}
