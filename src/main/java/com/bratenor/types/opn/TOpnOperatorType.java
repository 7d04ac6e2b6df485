/*
 * Maps operator type codes 0 through 7 to constants and back; FromIntToEnum returns the constant
 * whose code matches and throws WfException otherwise.
 */
package com.bratenor.types.opn;

import com.bratenor.xcpt.WfException;

public enum TOpnOperatorType
{
	//operator types
	OPN_NONE(0),
	OPN_OPERATOR(1),
	OPN_PARTNER(2),
	OPN_COMPETITOR(3),
	OPN_CORPORATE(4),
	OPN_NATIONAL_ROAMING(5),
	OPN_INTERNATIONAL_ROAMING(6),
	OPN_CONGESTED_____USED_ONLY_FOR_SUMMER_2012_DEMO(7);

	/**
	 * Does a linear scan over values() on every call; with eight constants the cost is small.
	 */
	public static TOpnOperatorType FromIntToEnum(int aId) throws WfException
	{
		for(TOpnOperatorType c : TOpnOperatorType.values())
		{
			if( c.mId == aId ) return c;
		}
		//handle invalid value case
		throw new WfException("Illegal TOpnOperatorType: " + aId);
	}
	
	public int FromEnumToInt()
	{
		return mId;
	}
	
	TOpnOperatorType(int aId)
	{
		mId = aId;
	}
	
	private int mId;
}
