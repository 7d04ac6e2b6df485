package com.bratenor.types.uxt;

import com.bratenor.xcpt.WfException;

/** The OS */
public enum TUxtOs {
	/** Unknown */
	AMT_UNKNOWN(0),
	/** Android */
	AMT_ANDROID(1),
	/** iOS */
	AMT_IOS(2),
	/** Windows */
	AMT_WINDOWS(3),
	/** Windows Mobile */
	AMT_WINDOWS_MOBILE(4);

	private int mId;

	/**
	 * Call to convert an int value to an enum item.
	 * @param e
	 * @return
	 */
	public static TUxtOs FromIntToEnum(int e)throws WfException  {
		// Unknown is id 0, so 0 converts. Any value outside 0..4 throws WfException and never
		// returns null.
		for (TUxtOs c : TUxtOs.values()) {
			if (c.mId == e) {
				return c;
			}
		}
		throw new WfException("Illegal TUxtOs: " + e);
	}

	/**
	 * Call to convert an enum item to int.
	 * @return
	 */
	public int FromEnumToInt()  {
		return mId;
	}

	private TUxtOs(int e) {
		mId = e;
	}
}
