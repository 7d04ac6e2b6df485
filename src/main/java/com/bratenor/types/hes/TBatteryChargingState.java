/*
 * Converts charging state between enum and integer id with a linear scan of values(), and any id
 * outside -1..1 throws WfException.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TBatteryChargingState
{
    /**
     * Unknown uses -1, so 0 means not charging rather than unknown; FromIntToEnum(-1) returns
     * BCH_UNKNOWN.
     */
    BCH_UNKNOWN              (-1),
    BCH_NOT_CHARGING         (0),
    BCH_CHARGING             (1);
    
    private int mId;
    
    public static TBatteryChargingState FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TBatteryChargingState c : TBatteryChargingState.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TBatteryChargingState: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TBatteryChargingState(int id)
    {
        this.mId = id;
    }    
    
}
