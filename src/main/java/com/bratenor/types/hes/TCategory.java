/*
 * Maps venue categories to sparse integer ids and back. FromIntToEnum does a linear search over
 * all nineteen constants and throws WfException on any id not listed.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCategory
{
    /**
     * CTG_NONE (0) is the category a NaiveAccessPoint starts with.
     */
    CTG_NONE              ( 0),
    CTG_RESTAURANT        ( 1),
    /**
     * Ids are not contiguous: gaps such as 2, 4 and 6 have no constant, so FromIntToEnum(2) throws
     * while FromIntToEnum(3) returns CTG_TRANSPORTATION.
     */
    CTG_TRANSPORTATION    ( 3),
    CTG_LIBRARY           ( 5),
    CTG_HOTEL             ( 7),
    CTG_CAFE              ( 8),
    CTG_OTHER             (14),
    CTG_EDUCATION         (18),
    CTG_AIRPORT           (20),
    CTG_LEISURE           (22),
    CTG_SHOP              (26),
    CTG_MEDICAL           (28),
    CTG_TOURIST           (29),
    CTG_BIZ_CENTER        (31),
    CTG_WEFI_PREMIUM      (32),
    CTG_MUNICIPAL         (33),
    CTG_PORTABLE          (34),
    CTG_RESIDENTIAL_SHARED(36),
    CTG_WORKPLACE_SHARED  (37);
    
    private int mId;
    
    public static TCategory FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCategory c : TCategory.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCategory: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCategory(int id)
    {
        this.mId = id;
    }    
}
