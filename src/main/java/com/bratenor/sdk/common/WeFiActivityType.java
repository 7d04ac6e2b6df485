package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

/**
 * Screens reported as activities. Parceling uses the constant name, while fromIntToEnum uses the
 * numeric value.
 */
public enum WeFiActivityType implements Parcelable {
	
	/**
	 * Activity type for Home screen
	 */
	HOME_SCREEN_ACTIVITY             (1),
	/**
	 * Activity type for Accounts screen
	 */
	ACCOUNTS_SCREEN_ACTIVITY         (2),
	/**
	 * Activity type for Settings screen
	 */	
	SETTINGS_ACTIVITY                (3),
	/**
	 * Activity type for Tutorial (Info) screen
	 */
	TUTORIAL_ACTIVITY                (4),
	/**
	 * Activity type for Find WiFi screen
	 */
	FIND_WIFI_ACTIVITY               (5),
	/**
	 * Activity type for the WeFi MonitorMode Activity
	 */	
	MONITOR_MODE_ACTIVITY		     (6),
	/**
	 * Activity type for the WeFi SpotListActivity
	 */	
	SPOTS_LIST_ACTIVITY		         (7),
	/**
	 * Activity type for the WeFi UgmDialogActivity
	 */		
	UGM_DIALOG_ACTIVITY		         (8),
	/**
	 * Activity type for the WeFi AvailableNetworksActivity
	 */		
	AVAILABLE_NETWORKS_ACTIVITY      (9);
	
	
    private final int m_Value;
    protected final static LogChannel LOG = BaseLogger.getLogger();

    WeFiActivityType(int value) {
		m_Value = value;
	}
    
    public int getValue()
    {
    	return m_Value;
    }
	
	/**
	 * Values outside 1..9 log an error and fall back to HOME_SCREEN_ACTIVITY. The switch itself
	 * throws nothing.
	 */
	public static WeFiActivityType fromIntToEnum(int value) throws Exception {
		WeFiActivityType result;
		switch (value) {
		case 1:
			result = HOME_SCREEN_ACTIVITY;
			break;

		case 2:
			result = ACCOUNTS_SCREEN_ACTIVITY;
			break;
			
		case 3:
			result = SETTINGS_ACTIVITY;
			break;
			
		case 4:
			result = TUTORIAL_ACTIVITY;
			break;

		case 5:
			result = FIND_WIFI_ACTIVITY;
			break;

		case 6:
			result = MONITOR_MODE_ACTIVITY;
			break;
			
		case 7:
			result = SPOTS_LIST_ACTIVITY;	
			break;
			
		case 8:
			result = UGM_DIALOG_ACTIVITY;	
			break;	
			
		case 9:
			result = AVAILABLE_NETWORKS_ACTIVITY;
			break;
			
		default:
			result = HOME_SCREEN_ACTIVITY;
			LOG.e("Can't convert value "+ value + " to WeFiActivityType");
			break;
		}
		return result;
	}

	public static final Creator<WeFiActivityType> CREATOR = new Creator<WeFiActivityType>() {
        public WeFiActivityType createFromParcel(Parcel in) {
            // Read by constant name. Renaming a constant breaks parcels written with the old name,
            // and valueOf throws IllegalArgumentException on an unknown name.
            return WeFiActivityType.valueOf(in.readString());
        }

        public WeFiActivityType[] newArray(int size) {
            return new WeFiActivityType[size];
        }
    };
    
	@Override
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out) {
		out.writeString(name());	
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		writeToParcel(dest);
	}
}
