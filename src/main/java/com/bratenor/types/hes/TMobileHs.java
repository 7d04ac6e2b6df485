/*
 * Pairs each state with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TMobileHs {

	MH_UNKNOWN(0),
	MH_DEACTIVATED(1),
	MH_ACTIVATED(2);
	
	private int mId;

	/**
	 * Any code other than 0, 1 or 2 throws WfException.
	 */
	public static TMobileHs FromIntToEnum(int v) throws WfException {
		for (TMobileHs c : values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TMobileHs: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TMobileHs(int id) {
		mId = id;
	}
}
