/*
 * Pairs each internet access state with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TInetAccess {

	INA_UNKNOWN(0),
	/**
	 * Code 1 still has a constant here, so FromIntToEnum(1) returns it rather than throwing.
	 */
	INA_NO_GW_LEGACY_DONT_USE(1),
	INA_NO_INTERNET(2),
	INA_INTERNET_VERIFIED(3);


	private int mId;

	public static TInetAccess FromIntToEnum(int v) throws WfException {
		for (TInetAccess c : TInetAccess.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TInetAccess: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TInetAccess(int id) {
		mId = id;
	}
}
