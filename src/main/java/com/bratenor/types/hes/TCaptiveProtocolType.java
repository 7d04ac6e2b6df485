/*
 * Pairs each captive portal protocol with an integer id. FromEnumToInt returns the id, and
 * FromIntToEnum walks values() to find it, throwing WfException otherwise.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCaptiveProtocolType
{
    CPT_UNKNOWN              (0),
    CPT_WISPR                (1),
    CPT_FORM                 (2);

    private int mId;
    
    static public TCaptiveProtocolType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCaptiveProtocolType c : TCaptiveProtocolType.values())
        {
            // The first match in declaration order wins, so ids must stay unique; for example, 1
            // gives CPT_WISPR.
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCaptiveProtocolType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCaptiveProtocolType(int id)
    {
        this.mId = id;
    }
}
