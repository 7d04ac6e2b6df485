/*
 * Pairs each operating-system constant with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TOsCode {

	OSC_PC_LAPTOP(1),
	/**
	 * Codes are sparse, so FromIntToEnum needs the exact value: 500 resolves, but 499 or 501
	 * throws WfException.
	 */
	OSC_PC_NETBOOK(500),
	OSC_WM_PPC(1000),
	OSC_WM_SMART_PHONE(2000),
	OSC_SYMBIAN(10000),
	OSC_IPHONE(30000),
	OSC_IPOD(31000),
	OSC_IPAD(32000),
	OSC_UNKNOWN_APPLE(33000),
	OSC_ANDROID(40000);


	private int mId;

	public static TOsCode FromIntToEnum(int v) throws WfException {
		for (TOsCode c : values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TOsCode: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TOsCode(int id) {
		mId = id;
	}

}
