/*
 * Pairs each type with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TOpnType {

	OPT_NOT_OPN(0),
	OPT_OPEN(1),
	OPT_ACCEPT_TERMS(2),
	OPT_WISPR(3),
	OPT_ENCRYPTED(4);

	private int mId;

	/**
	 * Returns the matching constant; codes outside 0 to 4 throw WfException.
	 */
	public static TOpnType FromIntToEnum(int v) throws WfException {
		for (TOpnType c : values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TOpnType: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TOpnType(int id) {
		mId = id;
	}
}
