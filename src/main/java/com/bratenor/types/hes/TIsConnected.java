/*
 * Pairs each connection state with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TIsConnected {

	ICN_UNKNOWN(0),
	ICN_NOT_CONNECTED(1),
	ICN_CONNECTED(2);
	
	private int mId;

	/**
	 * Finds the constant for v; any value other than 0, 1 or 2 throws WfException.
	 */
	public static TIsConnected FromIntToEnum(int v) throws WfException {
		for (TIsConnected c : TIsConnected.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TIsConnected: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TIsConnected(int id) {
		mId = id;
	}
}
