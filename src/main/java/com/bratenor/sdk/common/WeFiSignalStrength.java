/*
 * Turns a raw signal reading in dBm into a five-step strength level, using separate thresholds for
 * WiFi and mobile connections, and parcels a level by its constant name. getValue returns the step
 * number, from 1 for VERY_LOW up to 5 for STRONG.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

//WeFi specific signal strength conversion
@SuppressWarnings("unused")
public enum WeFiSignalStrength implements Parcelable 
{
	VERY_LOW(1), LOW(2), GOOD(3), VERY_GOOD(4), STRONG(5);
	
	private final int m_Value;
	
    @Override
	public void writeToParcel(Parcel out, int flags)
	{
    	// flags is ignored; both overloads write just the constant's name.
    	writeToParcel(out);
	}
    
    public void writeToParcel(Parcel out)
	{
        out.writeString(name());
	}

	public static final Parcelable.Creator<WeFiSignalStrength> CREATOR
            = new Parcelable.Creator<WeFiSignalStrength>()
     {
            public WeFiSignalStrength createFromParcel(Parcel in)
            {
                   // valueOf needs an exact constant name, so renaming a constant stops older
                   // parcels from being read, and an unknown name throws IllegalArgumentException.
                   return WeFiSignalStrength.valueOf(in.readString());
            }
            
            public WeFiSignalStrength[] newArray(int size)
            {
                   return  new WeFiSignalStrength[size];
            }
    };

    @Override
    public int describeContents()
    {
           return 0;
    }
     
    WeFiSignalStrength(int value)
    {
    	m_Value = value;
    }
    	    
    public int getValue()
    {
    	return m_Value;
    }

    //Define our own signal strength
    public static WeFiSignalStrength convertDbmToSignalStrength(final int crossPlatformRssi,
                                                                final WeFiDataConnectionType weFiDataConnectionType) throws Exception
    {
    	WeFiSignalStrength retVal;
    	
    	switch(weFiDataConnectionType)
    	{
    	case WIFI:

            // Each test is a strict less-than, so a boundary value falls into the higher level:
            // -83 is not below -83 but is below -68, giving GOOD, while -84 gives LOW.
            if(crossPlatformRssi < -93)
    			retVal = VERY_LOW;
    		else if(crossPlatformRssi < -83)
    			retVal = LOW;
    		else if (crossPlatformRssi < -68)
    			retVal = GOOD;
    		else if (crossPlatformRssi < -53)
    			retVal = VERY_GOOD;
    		else
    			retVal = STRONG;
    		break;
    		
    	case MOBILE: // 0 means no reading
            // 0 counts as no reading and maps to VERY_LOW; e.g. -100 is not below -103 but is
            // below -98, giving GOOD.
            if((crossPlatformRssi < -111) || (crossPlatformRssi == 0))
                retVal = VERY_LOW;
    		else if(crossPlatformRssi < -103)
    			retVal = LOW;
    		else if (crossPlatformRssi < -98)
    			retVal = GOOD;
    		else if (crossPlatformRssi < -87)
    			retVal = VERY_GOOD;
    		else
    			retVal = STRONG;
    		break;
    		
    	default:
    		// Any other connection type throws a checked Exception rather than returning a
    		// default; a null type fails earlier with NullPointerException at the switch.
    		throw new Exception("WeFiSignalStrength of connection type: "+weFiDataConnectionType.name()+" is not defined");	
    	}
    	
    	return retVal;
    }    
}
