/*
 * Pairs each crash state with a fixed integer code and converts both ways; FromIntToEnum checks
 * every constant in turn and throws WfException for any code outside 0 to 4.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TCrashState {

	CRS_UNKNOWN(0),
	CRS_NO_CRASH(1),
	CRS_CRASH(2),
	CRS_CRASH_CONN_LAST_AP_CELL(3),
	CRS_CRASH_NOT_CONN_LAST_AP_CELL(4);


	private int mId;

	public static TCrashState FromIntToEnum(int v) throws WfException {
		for (TCrashState c : TCrashState.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TCrashState: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TCrashState(int id) {
		mId = id;
	}
}
