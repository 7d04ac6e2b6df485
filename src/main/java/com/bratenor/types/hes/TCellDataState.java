/*
 * Converts cellular data state to and from an integer id, throwing WfException on an unmatched id.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCellDataState
{
    /**
     * Names match TCellState but the ids are one lower (CLS_NONE is -1 here and 0 there), so
     * convert between the two by name, not by id.
     */
    CLS_NONE                 (-1),
    CLS_CELL_DATA_DISABLED   (0),
    CLS_CELL_DATA_ENABLED    (1);
    
    private int mId;
    
    public static TCellDataState FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCellDataState c : TCellDataState.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCellDataState: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCellDataState(int id)
    {
        this.mId = id;
    }    
    
}
