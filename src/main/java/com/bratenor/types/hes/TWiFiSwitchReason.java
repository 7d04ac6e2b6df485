package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TWiFiSwitchReason {

	/**
	 * Zero is a real reason here, not an unknown value; there is no unknown member.
	 */
	WSR_EXTERNAL_POWER_SUPPLY(0), // The phone is charging.
	WSR_FAVORITE_LOCATION(1), // The phone is at a 'favorite' place.
	WSR_PUBLIC_LOCATION(2), // The phone is at a public place.
	WSR_CELL_CONN_LOST(3), // Cellular connection lost.
	WSR_INTERNATIONAL_ROAMING(4), // The phone is in international roaming.
	WSR_WEFI_START(5), // Initial WiFi status upon application start.
	WSR_PROBING(6),
	WSR_WIFI_OPTIONS_EXHAUSTED(7); // All WiFi options were exhausted.

	private int mId;

	/**
	 * Only 0..7 convert; any other id, including negatives, throws WfException.
	 */
	public static TWiFiSwitchReason FromIntToEnum(int v) throws WfException {
		for (TWiFiSwitchReason c : TWiFiSwitchReason.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TWiFiSwitchReason: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TWiFiSwitchReason(int id) {
		mId = id;
	}
}
