/*
 * Pairs each profile creator with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TProfileCreator {

	PFC_UNKNOWN(0), 
	/**
	 * Codes jump from 0 to 11 and from 14 to 100, so FromIntToEnum of 1 through 10 throws
	 * WfException.
	 */
	PFC_WEFI_AUTOMATIC_PUBLIC(11),
	PFC_WEFI_AUTOMATIC_OPN(12),
	PFC_WEFI_AUTOMATIC_OTHER(13),
	PFC_PROFILE_EXISTED_BEFORE_WEFI(14),
	PFC_FOREIGN(100);

	private int mId;

	public static TProfileCreator FromIntToEnum(int v) throws WfException {
		for (TProfileCreator c : TProfileCreator.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TProfileCreator: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TProfileCreator(int id) {
		mId = id;
	}
}
