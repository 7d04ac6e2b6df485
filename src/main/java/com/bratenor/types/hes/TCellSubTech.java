package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCellSubTech
{
    /** Cellular subtypes have no imposed restrictions yet, if someone is programming
    for connection technology CT then he programs for all ! */
    CST_UNKNOWN              (0),
    /**
     * Ids 0 to 15 are dense and equal ordinals. A new subtype needs a fresh id, because
     * FromIntToEnum returns the first matching constant and throws for any unlisted value such as
     * 16.
     */
    CST_GPRS                 (1),
    CST_EDGE                 (2),
    CST_UMTS                 (3),
    CST_CDMA                 (4),
    CST_EVDO_0               (5),
    CST_EVDO_A               (6),
    CST_TYPE_1xRTT           (7),
    CST_HSDPA                (8),
    CST_HSUPA                (9),
    CST_HSPA                 (10),
    CST_IDEN                 (11),
    CST_EVDO_B               (12),
    CST_LTE                  (13),
    CST_EHRPD                (14),
    CST_HSPAP                (15);
    
    private int mId;
    
    static public TCellSubTech FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCellSubTech c : TCellSubTech.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCellSubTech: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCellSubTech(int id)
    {
        this.mId = id;
    }    
    
}
