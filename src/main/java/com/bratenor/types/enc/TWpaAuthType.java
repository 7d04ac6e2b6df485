package com.bratenor.types.enc;

import com.bratenor.xcpt.WfException;

/** Decision on the authentication used,
 *  user selection is converted into this enumeration, and 
 *  passed to the engine per connect or per set-profile.
 *  (java in GUI convert to internal values.)
 *  
 *  Here we do NOT decide whether PEAPv0 gets or does not get also EAP_MSCHAPv2 !!,
 *  its an internal mechanism, the information will be how its displayed.
 */
public enum TWpaAuthType
{
    /**
     * Ids travel as plain integers and must stay unique, since FromIntToEnum returns the first
     * constant whose id matches.
     */
    WAT_DONT_CONNECT                (0),
    WAT_PEAPv0_EAP_MSCHAPv2         (1),
    WAT_EAP_TTLS                    (2);
    
    private int mId;
    
    /**
     * Linear scan over all constants. An int with no matching id, such as 3, throws WfException
     * instead of giving a default.
     */
    public static TWpaAuthType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TWpaAuthType c : TWpaAuthType.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TWpaAuthType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TWpaAuthType(int id)
    {
        this.mId = id;
    }    
    
}
