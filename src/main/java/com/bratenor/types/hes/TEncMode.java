/*
 * Pairs each encryption mode with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TEncMode {

	ENC_NONE(0),
	ENC_UNKNOWN(1),
	ENC_WEP(2),
	ENC_WPA(3),
	ENC_WPA2(4),
	ENC_WPA2_ENTERPRISE(5);

	private int mId;

	/**
	 * Returns the first constant whose code equals v; any value other than 0 through 5 throws
	 * WfException.
	 */
	public static TEncMode FromIntToEnum(int v) throws WfException {
		for (TEncMode c : TEncMode.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TEncMode: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TEncMode(int id) {
		mId = id;
	}
}
