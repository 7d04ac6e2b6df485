/*
 * Pairs each traffic-limit kind with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TTrafficLimit {

	/**
	 * Codes run from 1 to 6 with no gaps; FromIntToEnum(0) or FromIntToEnum(7) throws WfException.
	 */
	TTL_BW_CELL(1),
	TTL_PACKET_CELL(2),
	TTL_CACHE_DNLD_CELL(3),
	TTL_BW_WIFI(4),
	TTL_PACKET_WIFI(5),
	TTL_CACHE_DNLD_WIFI(6);

	private int mId;

	public static TTrafficLimit FromIntToEnum(int v) throws WfException {
		for (TTrafficLimit c : TTrafficLimit.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TTrafficLimit: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TTrafficLimit(int id) {
		mId = id;
	}
}
