/*
 * Names the groups a spot can belong to for user notifications and UI, maps raw integers 0 to 2
 * onto them, and parcels a group by its constant name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

//
// Auxiliary class used for users notification & UI. 
// Supported groups
// 
public enum WeFiGuiGroup implements Parcelable
{
    AP_GUI_GROUP_APPROVED   (0), // Approved group
    AP_GUI_GROUP_OTHER      (1), // Other group 
    AP_GUI_GROUP_CAPTIVE    (2); // This spot is suspected to be captive portal
    
    protected static final LogChannel LOG = BaseLogger.getLogger();
			
    /**
     * Integers outside 0 to 2 fall back to AP_GUI_GROUP_OTHER with an error log, so fromInt(7)
     * returns OTHER. The body throws nothing itself despite the declared Exception.
     */
    public static WeFiGuiGroup fromInt(int value) throws Exception
    {
    	WeFiGuiGroup retVal = null;
    	switch (value)
    	{
	    	case 0:
	    		retVal = AP_GUI_GROUP_APPROVED;
	    		break;
	    	case 1:
	    		retVal = AP_GUI_GROUP_OTHER;
	    		break;
	    	case 2:
	    		retVal = AP_GUI_GROUP_CAPTIVE;
	    		break;

	    	default:
	    		retVal = AP_GUI_GROUP_OTHER;
	    		LOG.e("Can't convert value "+value+" to WeFiGuiGroup");
	    		break;
    	}
    	return retVal;
    }
    
    
    private final int m_Value;

    WeFiGuiGroup(int value)
    {
        m_Value = value;
    }

    public int getValue()
    {
        return m_Value;
    }

    public void writeToParcel(Parcel out)
    {
        // Only the name is written, not m_Value. createFromParcel rebuilds by name, so renaming a
        // constant breaks exchange with code that still uses the old name.
        out.writeString(this.name());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeToParcel(dest);

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /** Static field used to regenerate object, individually or as arrays */
    public static final Parcelable.Creator<WeFiGuiGroup> CREATOR = new Parcelable.Creator<WeFiGuiGroup>()
    {
        public WeFiGuiGroup createFromParcel(Parcel in)
        {
            return WeFiGuiGroup.valueOf(in.readString());
        }

        public WeFiGuiGroup[] newArray(int size)
        {
            return new WeFiGuiGroup[size];
        }
    };

}
