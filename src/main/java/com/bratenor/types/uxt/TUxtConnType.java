package com.bratenor.types.uxt;

import com.bratenor.xcpt.WfException;

/** UXT connection type */
public enum TUxtConnType {
	/** Wi-Fi */
	UCT_WIFI(1),
	/** 3GPP */
	UCT_3GPP(2),
	/** 3GPP2 */
	UCT_3GPP2(3),
	/** WiMax */
	UCT_WIMAX(4),
	/** NO conn */
	UCT_NO_CONNECTION(5);

	private int mId;

	/**
	 * Call to convert an int value to an enum item.
	 * @param e
	 * @return
	 */
	public static TUxtConnType FromIntToEnum(int e)throws WfException  {
		// Linear scan over values(). Ids start at 1, so 0 or any unlisted value throws WfException
		// and never returns null.
		for (TUxtConnType c : TUxtConnType.values()) {
			if (c.mId == e) {
				return c;
			}
		}
		throw new WfException("Illegal TUxtConnType: " + e);
	}

	/**
	 * Call to convert an enum item to int.
	 * @return
	 */
	public int FromEnumToInt()  {
		return mId;
	}

	private TUxtConnType(int e) {
		mId = e;
	}
}
