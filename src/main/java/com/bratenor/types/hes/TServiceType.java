/*
 * Pairs each service type with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TServiceType {

	SRT_NONE(0),
	SRT_CAPTIVE(1);
	
	private int mId;

	/**
	 * Only 0 and 1 resolve; every other code throws WfException.
	 */
	public static TServiceType FromIntToEnum(int v) throws WfException {
		for (TServiceType c : TServiceType.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TServiceType: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TServiceType(int id) {
		mId = id;
	}
}
