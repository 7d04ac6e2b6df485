/*
 * Pairs each server exchange status with a fixed integer code and converts both ways.
 */
package com.bratenor.types.hes;

import com.bratenor.xcpt.WfException;

public enum TServerTalkStatus {

	STS_UNKNOWN(0),
	STS_NOT_STARTED_YET(1),
	STS_STARTED_NO_RESPONSE_YET(2),
	STS_ACCESS_RECEIVED(3),
	STS_REGISTRATION_RECEIVED(4),
	STS_CONNECT_RECEIVED(5),
	STS_BEHAVIOR_RECEIVED(6),
	STS_TOPLOGY_RECEIVED(7),
	STS_OTHER(8);


	private int mId;

	/**
	 * Checks the nine constants in order and returns the first whose code equals v; codes outside
	 * 0 to 8 throw WfException.
	 */
	public static TServerTalkStatus FromIntToEnum(int v) throws WfException {
		for (TServerTalkStatus c : TServerTalkStatus.values()) {
			if (c.mId == v) return c;
		} throw new WfException("Illegal TServerTalkStatus: " + v);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	TServerTalkStatus(int id) {
		mId = id;
	}
}
