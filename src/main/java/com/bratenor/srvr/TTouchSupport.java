/*
 * Three touch-support states with ids 0 to 2, converted both ways by FromIntToEnum and
 * FromEnumToInt.
 */
package com.bratenor.srvr;

import com.bratenor.xcpt.WfException;

public enum TTouchSupport
{
	TSP_UNKNOWN  (0),
	TSP_TOUCH    (1),
	TSP_NO_TOUCH (2),
	;

	private int mId;

	/**
	 * An id outside 0 to 2 throws WfException; for example 1 gives TSP_TOUCH.
	 */
	public static TTouchSupport FromIntToEnum( int id ) throws WfException
	{
		for( TTouchSupport c: values() )
		{
			if( c.mId == id )
				return c;
		}

		throw new WfException( "Illegal TTouchSupport: " + id );
	}

	public int FromEnumToInt()
	{
		return mId;
	}

	private TTouchSupport( int id )
	{
		mId = id;
	}
}
