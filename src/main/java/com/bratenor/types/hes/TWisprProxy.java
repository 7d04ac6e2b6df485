/*
 * Maps WISPr proxy codes -1, 0 and 1 to constants and back; the default is -1 rather than 0, and
 * FromIntToEnum throws WfException for any other code.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TWisprProxy
{
    WSP_DEFAULT(-1),
    WSP_NO_PROXY(0),
    WSP_PROXY_EXISTS(1);

    public static TWisprProxy FromIntToEnum(int aId) throws WfException
    {
	for(TWisprProxy c : TWisprProxy.values())
	{
	    if( c.mId == aId ) return c;
	}
	//handle invalid value case
	throw new WfException("Illegal TWisprProxy: " + aId);
    }
	
    public int FromEnumToInt()
    {
	return mId;
    }
	
    TWisprProxy(int aId)
    {
	mId = aId;
    }
	
    private int mId;
}
