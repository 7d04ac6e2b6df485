/*
 * Pairs each type with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TUgmType {

	UGM_NOTIFICATION(1),
	UGM_TAG(2),
	UGM_RETAG(3);
	
	private int mId;

	public static TUgmType FromIntToEnum(int v) throws WfException {
		for (TUgmType c : TUgmType.values()) {
			if (c.mId == v) 
				return c;
		} 
		// Reached only when no constant matched, for any code outside 1 to 3.
		throw new WfException("Illegal TUgmType: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TUgmType(int id) {
		mId = id;
	}
}
