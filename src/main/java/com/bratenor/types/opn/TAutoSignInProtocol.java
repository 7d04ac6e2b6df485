/*
 * Maps sign-in protocol codes 1 and 2 to constants and back; no constant uses 0, so FromIntToEnum
 * throws WfException for 0 as for any unmatched code.
 */
package com.bratenor.types.opn;

import com.bratenor.xcpt.WfException;

public enum TAutoSignInProtocol
{
    SIP_WISPR(1),
    SIP_NNU(2);

    public static TAutoSignInProtocol FromIntToEnum(int aId) throws WfException
    {
	for(TAutoSignInProtocol c : TAutoSignInProtocol.values())
	{
	    if( c.mId == aId ) return c;
	}
	//handle invalid value case
	throw new WfException("Illegal TAutoSignInProtocol: " + aId);
    }
	
    public int FromEnumToInt()
    {
	return mId;
    }
	
    TAutoSignInProtocol(int aId)
    {
	mId = aId;
    }
	
    private int mId;
}
