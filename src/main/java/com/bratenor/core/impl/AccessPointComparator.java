package com.bratenor.core.impl;

import com.bratenor.core.type.TPreferenceGroup;

abstract class AccessPointComparator implements AccessPointComparatorItf
{
    public AccessPointComparator()
    {
    }
    /**
     * Orders by preference group ordinal, ascending, then by WiFi quality, descending. For
     * example, qualities 80 and 50 give 50 - 80 = -30, so ap1 sorts first.
     */
    public int compare(AccessPoint ap1, AccessPoint ap2) 
    {
        int res;
        TPreferenceGroup group1 = ap1.GetPreferenceGroup();
        TPreferenceGroup group2 = ap2.GetPreferenceGroup();
        if (group1 == group2)
        {
           int quality1 = ap1.GetWiFiQuality();
           int quality2 = ap2.GetWiFiQuality(); 
           res = quality2 - quality1;	// the higher the ap.GetWiFiQuality() is -the greater the precedence
        }
        else
	    {   //Comparing the first element by preference group 
            res = group1.ordinal() - group2.ordinal();
	    }
        return res;
    }
}
