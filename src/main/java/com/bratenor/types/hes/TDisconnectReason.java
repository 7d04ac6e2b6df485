/*
 * Pairs each disconnect reason with a fixed integer code and converts both ways, with
 * FromIntToEnum checking the constants in declaration order until one matches.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TDisconnectReason {

	DSR_UNKNOWN(0),
	DSR_FOUND_BETTER_QUALITY(1),
	DSR_SERVICE_DEGRADATION(2),
	DSR_MANUAL_DISCONNECT(3),
	DSR_SCREEN_TURNED_ON(4),
	DSR_SCREEN_TURNED_OFF(5),
	DSR_WIFI_DISABLED(6),
	DSR_MANUAL_CONNECT_TO_ANOTHER(7),
	DSR_AP_NETWORK_DISCONNECT(8),
	/**
	 * Code 9 is skipped, so FromIntToEnum(9) throws WfException like any other unlisted value.
	 */
	DSR_FULL_HOUR_ELAPSED(10);


	private int mId;

	public static TDisconnectReason FromIntToEnum(int v) throws WfException {
		for (TDisconnectReason c : TDisconnectReason.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TDisconnectReason: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TDisconnectReason(int id) {
		mId = id;
	}
}
