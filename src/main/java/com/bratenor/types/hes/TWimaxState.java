/*
 * Maps WiMAX state codes 0 through 3 to constants and back; FromIntToEnum scans values() in order
 * and throws WfException for any code that matches none.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TWimaxState
{
	WMS_NONE(0),
	WMS_WIMAX_DISABLED(1),
	WMS_WIMAX_ENABLED(2),
	WMS_WIMAX_NOT_SUPPORTED(3);

	public static TWimaxState FromIntToEnum(int aId) throws WfException
	{
		for(TWimaxState c : TWimaxState.values())
		{
			if( c.mId == aId ) return c;
		}
		//handle invalid value case
		throw new WfException("Illegal TWimaxState: " + aId);
	}
	
	public int FromEnumToInt()
	{
		return mId;
	}
	
	TWimaxState(int aId)
	{
		mId = aId;
	}
	
	private int mId;
}
