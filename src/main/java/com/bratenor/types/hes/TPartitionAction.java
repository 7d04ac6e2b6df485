/*
 * Pairs each partition action with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TPartitionAction {

	/**
	 * Codes run from 1 to 3, so FromIntToEnum(0) throws WfException.
	 */
	PTA_DOWNLOAD(1),
	PTA_REMOVE(2),
	PTA_KEEP(3);


	private int mId;

	public static TPartitionAction FromIntToEnum(int v) throws WfException {
		for (TPartitionAction c : TPartitionAction.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TPartitionAction: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TPartitionAction(int id) {
		mId = id;
	} 
}
