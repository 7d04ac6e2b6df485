/*
 * Maps an active or standby mode to and from a fixed integer id. FromIntToEnum scans values() for
 * a matching id and throws WfException when none matches.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TActiveModeType
{
    AMT_UNKNOWN              (0),
    AMT_ACTIVE               (1),
    AMT_STANDBY              (2),
    ;

    private int mId;
    
    public static TActiveModeType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TActiveModeType c : TActiveModeType.values())
        {
            // For example, 2 yields AMT_STANDBY, while 3 or -1 throws.
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TActiveModeType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TActiveModeType(int id)
    {
        this.mId = id;
    }    
    
}
