/*
 * Ties each affinity type to an integer id for conversion in both directions, and FromIntToEnum
 * throws WfException on an unmatched id.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TAffinityType
{
    /**
     * Ids start at 1, so FromIntToEnum(0) throws rather than returning a default.
     */
    AFT_NOT_ASSIGNED         (1),
    AFT_RESIDENCE            (2),
    AFT_OFFICE               (3),
    ;
    private int mId;
    
    public static TAffinityType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TAffinityType c : TAffinityType.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TAffinityType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TAffinityType(int id)
    {
        this.mId = id;
    }    
    
}
