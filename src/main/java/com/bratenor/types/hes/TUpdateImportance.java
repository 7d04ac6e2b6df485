/*
 * Pairs each update importance level with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TUpdateImportance {

	UPI_NO_UPDATE(0),
	UPI_NON_CRITICAL(1),
	UPI_CRITICAL(2),
	UPI_SILENT(3),
	UPI_MARKET(4);
	
	private int mId;

	/**
	 * Returns the constant whose code equals v; codes outside 0 to 4 throw WfException.
	 */
	public static TUpdateImportance FromIntToEnum(int v) throws WfException {
		for (TUpdateImportance c : TUpdateImportance.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TUpdateImportance: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TUpdateImportance(int id) {
		mId = id;
	}
}
