package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * getValue gives 0 to 5 in declaration order.
 */
public enum WeFiConnectionModeType implements Parcelable {
	AUTO_ON_SCRN_ON(0), // Automatic. Screen is On. We can affect on UX.
	AUTO_ON_SCRN_OFF(1), // Automatic. Screen is off. We can NOT affect on UX.
	FOREIGN(2), // Impose by user other SDK iface. We might be in auto mode.
	// WeFi has no effect on UI/Notifs.
	MANUAL_ON_WIFI(3), // User ask to connect Manually to App not to specific
						// AP.
						// => We stay conn to App & prefere to stay conn to
						// spec. App.
						// User has choosen to connect over WiFi. We should not
						// generate pro-active notifs due to cell registration
						// & remote server conn state.
	MANUAL_ON_CELL(4), // User asked to disconnect from WiFi.
						// WeFi has no effect on UI/Notifs.
	MONITOR(5); // Status: Monitoring enviroment

	private final int m_Value;

	WeFiConnectionModeType(int value) {
		m_Value = value;
	}

	public int getValue() {
		return m_Value;
	}

	/**
	 * Parcels the name only. The numeric values play no part in what is sent.
	 */
	public void writeToParcel(Parcel out) {
		out.writeString(this.name());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Static field used to regenerate object, individually or as arrays */
	public static final Parcelable.Creator<WeFiConnectionModeType> CREATOR = new Parcelable.Creator<WeFiConnectionModeType>() {
		public WeFiConnectionModeType createFromParcel(Parcel in) {
			// Throws on a name missing from this enum, for example one that only the writing side
			// has added.
			return WeFiConnectionModeType.valueOf(in.readString());
		}

		public WeFiConnectionModeType[] newArray(int size) {
			return new WeFiConnectionModeType[size];
		}
	};
}
