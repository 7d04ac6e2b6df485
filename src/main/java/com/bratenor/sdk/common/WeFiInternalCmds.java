/*
 * Numbers internal commands from 1 to 13 and converts incoming integers back to commands. It also
 * carries name-based Parcel helpers and a CREATOR, though the enum does not declare Parcelable, so
 * these are called directly as plain methods.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

//
// Internal commands
//
public enum WeFiInternalCmds {
	NOTIFY_NOTIF_CLEARED(1),
	NOTIFY_SPOC_DISPLAYED(2),
	SHOW_SPOTS_LIST (3),
	FORCE_WISPR_LOGIN (4),
	REQUEST_REALM_LIST(5),
	SET_DEFAULT_NOTIF_SETTINGS(6),
	GET_OPERATION_MODE(7),
	STOP_FOREGROUND_SERVICE(8),
	REQUEST_LOCATION(9),
	GET_FILE_LIST(10),
	GET_PROFILE_LIST(11),
	GET_SESSIONS(12),
	GET_WEFI_TECH_STATE(13);

    protected static final LogChannel LOG  = BaseLogger.getLogger();
	
	private final int m_Value;
	
	WeFiInternalCmds(int value) {
    	m_Value = value;
    }
	
	/**
	 * Each case returns the constant whose code equals the value, so 5 gives REQUEST_REALM_LIST.
	 * Anything else, including 0, is logged and returns null, so callers must check for null
	 * before switching on the result.
	 */
	public static WeFiInternalCmds fromIntToEnum(int value) throws Exception
    {
    	WeFiInternalCmds retVal = null;
    	switch (value)
    	{
    		case 1:
    			retVal = NOTIFY_NOTIF_CLEARED;
    			break;
	    	case 2:
	    		retVal = NOTIFY_SPOC_DISPLAYED;
	    		break;
	    	case 3:
	    		retVal = SHOW_SPOTS_LIST;
	    		break;
	    	case 4:
	    		retVal = FORCE_WISPR_LOGIN;
	    		break;
	    	case 5:
	    		retVal = REQUEST_REALM_LIST;
	    		break;
	    	case 6:
	    		retVal = SET_DEFAULT_NOTIF_SETTINGS;
	    		break;
	    	case 7:
	    		retVal = GET_OPERATION_MODE;
	    		break;
	    	case 8:
	    		retVal = STOP_FOREGROUND_SERVICE;
	    		break;
	    	case 9:
	    		retVal = REQUEST_LOCATION;
	    		break;
	    	case 10:
	    		retVal = GET_FILE_LIST;
	    		break;
	    	case 11:
	    		retVal = GET_PROFILE_LIST;
	    		break;
	    	case 12:
	    		retVal = GET_SESSIONS;
	    		break;
	    	case 13:
	    		retVal = GET_WEFI_TECH_STATE;
	    		break;
	    	default:
	    		LOG.e("Can't convert value "+value+" to WeFiInternalCmds");
	    		break;
    	}
    	return retVal;
    }
	
    public int getValue() {
    	return m_Value;
    }
    
    public void writeToParcel(Parcel out) {
		out.writeString(this.name()); 
		
	}
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
		
	}
	public int describeContents() {
		return 0;
	}
	
	/** Static field used to regenerate object, individually or as arrays */
    public static final Parcelable.Creator<WeFiInternalCmds> CREATOR = new Parcelable.Creator<WeFiInternalCmds>() {
        public WeFiInternalCmds createFromParcel(Parcel in) {
        	// valueOf throws on a name that matches no constant, and the integer code is not
        	// carried, so sender and receiver must share constant names.
        	return WeFiInternalCmds.valueOf(in.readString());
        }
        public WeFiInternalCmds[] newArray(int size) {
            return new WeFiInternalCmds[size];
        }
    };
}
