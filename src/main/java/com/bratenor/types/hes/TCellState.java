/*
 * Converts cell state to and from an integer id; FromIntToEnum scans values() and throws
 * WfException when no constant matches.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCellState
{
    /**
     * Ids run 0..2, so FromIntToEnum(2) gives CLS_CELL_DATA_ENABLED and -1 throws.
     */
    CLS_NONE                 (0),
    CLS_CELL_DATA_DISABLED   (1),
    CLS_CELL_DATA_ENABLED    (2);
    
    private int mId;
    
    public static TCellState FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCellState c : TCellState.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCellState: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCellState(int id)
    {
        this.mId = id;
    }    
    
}
