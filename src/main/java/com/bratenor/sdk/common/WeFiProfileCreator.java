package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratenor.base.BaseLogger;
import com.bratenor.base.LogChannel;

/**
 * Describes the WeFi type of who created the profile.
 */
public enum WeFiProfileCreator {

	/** Profile of a WeFi OPT-IN SSID,
	 *  formerly configured by the user as a 'foreign1 or 'foreign2' network. */
	FOREIGN 		        (0),

	/** Profile of some unknown SSID. */
	UNKNOWN 		        (1),

	/** Profile of a WeFi public SSID. */
	WEFI_PUBLIC		        (2),

	/** Profile of a WeFi OPT-IN SSID. */
	WEFI_OPN 		        (3),

	/** Profile of a WeFi SSID of some other type. */
	WEFI_OTHER 		        (4),

	/** Profile pre-exists in the AP. */
	PROFILE_PRE_EXISTING 	(5);

	protected final static LogChannel LOG = BaseLogger.getLogger();

	private final int m_Value;

	private WeFiProfileCreator(int value) {
		m_Value = value;
	}
	
	public int getValue() {	return m_Value;	}
	
	/**
	 * Inverse of getValue for 0-5. Out-of-range input never throws; it is logged and returned as
	 * WEFI_OTHER, so callers cannot tell it from a real 4.
	 */
	public static WeFiProfileCreator fromIntToEnum(final int value) throws Exception {
		WeFiProfileCreator retVal = null;
		switch (value) {
		case 0: retVal = FOREIGN; break;
		case 1: retVal = UNKNOWN; break;
		case 2: retVal = WEFI_PUBLIC; break;
		case 3: retVal = WEFI_OPN; break;
		case 4: retVal = WEFI_OTHER; break;
		case 5: retVal = PROFILE_PRE_EXISTING; break;
		default:
			// Unknown values are logged and mapped to WEFI_OTHER instead of failing
			LOG.e("Can't convert value " + value + " to WeFiProfileCreator");
			retVal = WEFI_OTHER;
			break;
		}
		return retVal;
	}
	
	/**
	 * Writes only the name. createFromParcel relies on valueOf, which throws
	 * IllegalArgumentException for a name not in this enum, so renaming a constant breaks a peer
	 * that still uses the old name.
	 */
	public void writeToParcel(final Parcel out) {
		out.writeString(name());
	}
	
	public static final Parcelable.Creator<WeFiProfileCreator> CREATOR = new Parcelable.Creator<WeFiProfileCreator>() {
		public WeFiProfileCreator createFromParcel(final Parcel in) {
			return WeFiProfileCreator.valueOf(in.readString());
		}

		public WeFiProfileCreator[] newArray(int size) {
			return new WeFiProfileCreator[size];
		}
	};

	public void writeToParcel(final Parcel dest, final int flags) {
		writeToParcel(dest);
	}

	public int describeContents() {
		return 0;
	}
}
