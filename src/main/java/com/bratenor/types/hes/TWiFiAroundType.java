/*
 * Pairs each state with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TWiFiAroundType {

	WAT_UNKNOWN(0),
	WAT_NO_WIFI_AROUND(1),
	WAT_WIFI_AROUND(2);

	private int mId;

	/**
	 * Any code other than 0, 1 or 2 throws WfException after all three constants are checked.
	 */
	public static TWiFiAroundType FromIntToEnum(int v) throws WfException {
		for (TWiFiAroundType c : TWiFiAroundType.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TWiFiAroundType: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TWiFiAroundType(int id) {
		mId = id;
	}
}
