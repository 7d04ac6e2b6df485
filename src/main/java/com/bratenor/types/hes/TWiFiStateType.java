/*
 * Pairs each state with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TWiFiStateType {

	WST_UNKNOWN(0),
	WST_WIFI_OFF(1),
	WST_WIFI_ON(2);
	
	private int mId;

	public static TWiFiStateType FromIntToEnum(int v) throws WfException {
		for (TWiFiStateType c : TWiFiStateType.values()) {
			if (c.mId == v) 
				return c;
		} 
		// Reached only after all three constants fail to match, for any code other than 0, 1 or 2.
		throw new WfException("Illegal TWiFiStateType: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TWiFiStateType(int id) {
		mId = id;
	}
}
