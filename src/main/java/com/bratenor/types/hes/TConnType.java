package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TConnType
{
    /** Connection Candidate types (must be sorted by priority) */
    CNT_WIFI              (1),
    /**
     * Constants keep the priority order noted above, and ids follow it. A new type must fit that
     * order with a unique id. NaiveAccessPoint always reports CNT_WIFI.
     */
    CNT_LAN               (2),
    CNT_CELL              (3),
    CNT_WIMAX             (4);
    
    private int mId;
    
    public static TConnType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TConnType c : TConnType.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TConnType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TConnType(int id)
    {
        this.mId = id;
    }

}
