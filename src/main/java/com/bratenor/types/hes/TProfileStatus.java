/*
 * Pairs each profile status with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TProfileStatus {

	PFS_UNKNOWN(0), 
	PFS_NO_PROFILE(1),
	PFS_HAS_PROFILE_UNKNOWN_IF_CREATED_BY_WEFI_OR_NOT(2),
	PFS_HAS_PROFILE_NOT_CREATED_BY_WEFI(3),
	PFS_HAS_PROFILE_CREATED_BY_WEFI(4);

	/**
	 * Integer code set once by the constructor; FromEnumToInt returns it and FromIntToEnum
	 * compares against it.
	 */
	private int mId;

	public static TProfileStatus FromIntToEnum(int v) throws WfException {
		for (TProfileStatus c : TProfileStatus.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TProfileStatus: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TProfileStatus(int id) {
		mId = id;
	}
}
