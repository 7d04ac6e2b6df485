/*
 * Pairs each map type with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TMapType {

	MPT_NOT_MAPPED(0),
	MPT_GPS_BACKBONE(1),
	MPT_MML(2),
	MPT_PARTNER(3),
	/**
	 * Code 4 is skipped, so FromIntToEnum(4) throws WfException even though 3 and 5 both resolve.
	 */
	MPT_AUTO_MAP(5),
	MPT_AUTO_MAP_BY_LBS_CLASSIFICATION(6),
	MPT_LBS_CLASSIFICATION(7),
	MPT_USE_RSPECIFIED_ADDRESS(8), 
	MPT_CELL_LOCATION(9);

	private int mId;

	public static TMapType FromIntToEnum(int v) throws WfException {
		for (TMapType c : values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TMapType: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TMapType(int id) {
		mId = id;
	}
}
