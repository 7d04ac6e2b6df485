package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCaptiveLoginType
{
    /**
     * Id 0 is the default the naive AP always reports, and ids 1 to 3 are the known login methods.
     * Any other value throws in FromIntToEnum rather than mapping to CLT_UNKNOWN.
     */
    CLT_UNKNOWN                       (0),
        /** For community AP. it means that its "open captive" */
    CLT_ACCEPT_TERMS                  (1),
        /** not by web-view. For commercial AP, its "paid/member also open captive" */
    CLT_CREDENTIALS                   (2),
        /** for commercial AP, its "paid/member captive TOO"*/
    CLT_FORM                          (3);

    private int mId;
    
    public static TCaptiveLoginType FromIntToEnum(int value) throws WfException
    {
        // Seek
        for (TCaptiveLoginType c : TCaptiveLoginType.values())
        {
            if (c.mId == value) // found
                return c;
        }
        // Not found - we do not KNOW what it is ... strange !
        throw new WfException("Illegal TCaptiveLoginType: " + value);    
    }

    public int FromEnumToInt()
    {
        return mId;
    }
    
    private TCaptiveLoginType(int id)
    {
        this.mId = id;
    }    
    
}
