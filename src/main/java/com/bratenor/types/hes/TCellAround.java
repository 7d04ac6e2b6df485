/*
 * Encodes whether cellular coverage is present as -1, 0 or 1 and converts both ways; FromIntToEnum
 * throws WfException for any other integer.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCellAround
{
    /**
     * -1 marks unknown, which keeps 0 for a confirmed absence; for example, FromIntToEnum(0) gives
     * CAS_NO_CELL_AROUND.
     */
    CAS_UNKNOWN              (-1),
    CAS_NO_CELL_AROUND       (0),
    CAS_CELL_AROUND          (1);
    
    private int mId;
    
    public static TCellAround FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCellAround c : TCellAround.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCellAround: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCellAround(int id)
    {
        this.mId = id;
    }    
    
}
