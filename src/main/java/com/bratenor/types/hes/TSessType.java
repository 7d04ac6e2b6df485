/*
 * Pairs each session type with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TSessType {

	TST_AUTOMATIC(0),
	TST_MANUAL(1),
	/**
	 * Code 2 is skipped, so FromIntToEnum(2) throws WfException.
	 */
	TST_NOT_DECIDED_BY_WEFI(3),
	TST_MONITOR_MODE(4);
	
	private int mId;

	public static TSessType FromIntToEnum(int v) throws WfException {
		for (TSessType c : TSessType.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TSessType: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TSessType(int id) {
		mId = id;
	}
}
