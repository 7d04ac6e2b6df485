package com.bratenor.uxt.str;

import com.bratenor.lang.WfUnknownItf;

/**
 * A string and the hash that stands for it in the UXT files.
 */
public class WfUxtStringHash implements WfUnknownItf {

	private String mString;
	private int mHash;

	public static WfUxtStringHash Create(String value, int hash) {
		WfUxtStringHash self = new WfUxtStringHash();
		self.mString = value;
		self.mHash = hash;
		return self;
	}

	public String GetString() {
		return mString;
	}

	public int GetHash() {
		return mHash;
	}
}
