package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TConnFilter
{
    /**
     * Ids start at 1, so ordinal() is one lower. The value 0 is not a valid filter, and
     * FromIntToEnum throws WfException for it.
     */
    CFR_NONE              (1),  /** no filter, take all APs */
    CFR_WESPOT            (2),  /** filter Community APs, (in BE they are called Wespot APs */
    CFR_OPN               (3),  /** filter APs that are supported by Open Network */
    CFR_FAVORITE          (4);  /** filter APs in Favorites list */
    
    private int mId;
    
    public static TConnFilter FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TConnFilter c : TConnFilter.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TConnFilter: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TConnFilter(int id)
    {
        this.mId = id;
    }
}
