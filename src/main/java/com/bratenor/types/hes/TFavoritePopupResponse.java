/*
 * Pairs each popup response with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TFavoritePopupResponse {

	/**
	 * Codes start at 1, so no constant has code 0 and FromIntToEnum(0) throws WfException.
	 */
	FPR_FAVORITE(1),
	FPR_NOT_FAVORITE(2),
	FPR_DONT_ASK_AGAIN(3);
	

	private int mId;

	public static TFavoritePopupResponse FromIntToEnum(int v) throws WfException {
		for (TFavoritePopupResponse c : TFavoritePopupResponse.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TFavoritePopupResponse: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TFavoritePopupResponse(int id) {
		mId = id;
	}
}
