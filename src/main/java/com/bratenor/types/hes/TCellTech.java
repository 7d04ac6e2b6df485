/*
 * Converts the cellular technology family to and from an integer id; FromIntToEnum throws
 * WfException on any id but 0, 1 or 2.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCellTech
{
    CTC_UNKNOWN              (0),
    CTC_GSM                  (1),
    CTC_CDMA                 (2);
    
    private int mId;
    
    static public TCellTech FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCellTech c : TCellTech.values())
        {
            // Linear scan over the three constants; for example, FromIntToEnum(1) returns CTC_GSM.
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCellTech: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCellTech(int id)
    {
        this.mId = id;
    }    
    
}
