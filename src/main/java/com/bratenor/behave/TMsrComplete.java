/*
 * Converts completion states to integer codes at 100 times the ordinal: MSC_SINGLE_RUN 0,
 * MSC_RECOVERED_BUT_DISCONTINUED 100, MSC_RECOVERED 200. Any other code raises WfException, and
 * reordering the constants changes the codes.
 */
package com.bratenor.behave;

import com.bratenor.xcpt.WfException;

public enum TMsrComplete
{
    MSC_SINGLE_RUN,
    MSC_RECOVERED_BUT_DISCONTINUED,
    MSC_RECOVERED;
    public static TMsrComplete FromIntToEnum(int aInt) throws WfException
    {
        for (TMsrComplete c : TMsrComplete.values())
        {
            if (c.FromEnumToInt() == aInt)
            {  
               return c;
            }
        }
        throw new WfException("Illegal TMsrComplete: "+aInt);
    }
    public int FromEnumToInt(){return 100*ordinal();}
}
