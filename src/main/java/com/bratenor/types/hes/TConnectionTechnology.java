package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

/** TBD : should separate Connection technology into different enumerations,
 * according to groups of technology that have some common properties such as
 * network-naming/ssid-definion or gateway-management */
public enum TConnectionTechnology
{
    /**
     * Shares names with TConnType but not all ids: CNT_WIFI is 1 and CNT_CELL is 3 in both, but
     * CNT_WIMAX is 2 here and 4 there. Never pass ids between the two enums.
     */
    CNT_UNKNOWN             (0),
    CNT_WIFI                (1),
    CNT_WIMAX               (2),
    CNT_CELL                (3),
    CNT_BLUETOOTH           (4),
    CNT_USB                 (5),
    CNT_ETHERNET            (6),
    CNT_OTHER               (7);
    
    private int mId;
    
    public static TConnectionTechnology FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TConnectionTechnology c : TConnectionTechnology.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TConnectionTechnology: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TConnectionTechnology(int id)
    {
        this.mId = id;
    }
}
