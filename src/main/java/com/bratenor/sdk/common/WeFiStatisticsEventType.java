/*
 * Defines four statistics event kinds, each with a fixed code from 1 to 4, converts a code back to
 * its constant, and parcels a constant by its name.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public enum WeFiStatisticsEventType implements Parcelable
{
	TAG_AP_FROM_HOME_SCREEN (1),
	RETAG_AP_FROM_HOME_SCREEN (2),
	NOTIFICATION_CLICKED (3),
	ACTIVITY_OPENED (4);
	
	private final int m_Value;
	
	WeFiStatisticsEventType(int value)
	{
    	m_Value = value;
    }
	
    public static WeFiStatisticsEventType fromIntToEnum(final int status) throws Exception
    {
    	WeFiStatisticsEventType retVal;
    	
    	// Codes are matched by an explicit switch, not by ordinal, so a new constant needs its own
    	// case here; e.g. 3 returns NOTIFICATION_CLICKED, while 0 or 5 throws.
    	switch(status)
    	{
			case 1: retVal = TAG_AP_FROM_HOME_SCREEN; break;
			case 2: retVal = RETAG_AP_FROM_HOME_SCREEN; break;
			case 3: retVal = NOTIFICATION_CLICKED; break;
			case 4: retVal = ACTIVITY_OPENED; break;
		default:
			throw new Exception("Can't convert value "+status+" to WeFiStatisticsEvents");
    	}
    	
    	return retVal;
    }
    
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
    	writeToParcel(out);
	}
    
    public void writeToParcel(Parcel out)
	{
        // Only the name is written, not m_Value, so createFromParcel restores the constant with
        // valueOf and never goes through fromIntToEnum.
        out.writeString(name());
	}

	public static final Parcelable.Creator<WeFiStatisticsEventType> CREATOR
            = new Parcelable.Creator<WeFiStatisticsEventType>()
     {
            public WeFiStatisticsEventType createFromParcel(Parcel in)
            {
                   return WeFiStatisticsEventType.valueOf(in.readString());
            }
            
            public WeFiStatisticsEventType[] newArray(int size)
            {
                   return  new WeFiStatisticsEventType[size];
            }
    };

    @Override
    public int describeContents()
    {
           return 0;
    } 
    
    public int getValue()
    {
    	return m_Value;
    }    
}
