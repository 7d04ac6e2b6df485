package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

/**
 * Pay type of a captive portal AP. */
public enum TCaptivePayType
{
    /**
     * PYT_UNKNOWN (0) is what the naive AP always returns. FromIntToEnum throws WfException for
     * ids outside 0 to 3 rather than mapping them to unknown.
     */
    PYT_UNKNOWN                       (0),
    PYT_PAID                          (1),
    PYT_FREE                          (2),
        /** membership, for example going through a captive portal as a member */
    PYT_MEMBERSHIP                    (3); 
    
    private int mId;
    
    public static TCaptivePayType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCaptivePayType c : TCaptivePayType.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCaptivePayType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCaptivePayType(int id)
    {
        this.mId = id;
    }    
}
