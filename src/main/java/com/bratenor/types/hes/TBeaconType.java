package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TBeaconType
{

    /**
     * Ids match ordinals, but lookups use mId. Any value other than 0, 1 or 2 throws WfException.
     * NaiveAccessPoint always reports infrastructure.
     */
    WF_BEACON_INFRASTRUCTRE  (0),  /** Connect to Infrastructure Network */
    WF_BEACON_AD_HOC         (1),  /** Connect to AdHoc Network (Phone-Phone) */
    WF_BEACON_UNKNOWN        (2);  /** Unknown beacon type */
    
    private int mId; 
    
    public static TBeaconType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TBeaconType c : TBeaconType.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TBeaconType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    private TBeaconType(int id)
    {
        this.mId = id;
    }    
    
}
