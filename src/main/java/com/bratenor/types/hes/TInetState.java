/*
 * Pairs each internet state with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TInetState {

	INS_UNKNOWN(0),
	INS_INET_AVAILABLE(1),
	INS_INET_UNAVAILABLE_NO_CAPTIVE(2),
	INS_INET_UNAVAILABLE_CAPTIVE(3);
	

	private int mId;

	/**
	 * Checks the four constants in order; a code outside 0 to 3 ends the loop and throws
	 * WfException.
	 */
	public static TInetState FromIntToEnum(int v) throws WfException {
		for (TInetState c : TInetState.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TInetState: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TInetState(int id) {
		mId = id;
	}
}
