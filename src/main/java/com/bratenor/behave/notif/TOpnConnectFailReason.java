/*
 * Reasons a connection attempt failed, each paired with a fixed integer id used to convert to and
 * from int.
 */
package com.bratenor.behave.notif;

import com.bratenor.xcpt.WfException;

public enum TOpnConnectFailReason
{
	OCFR_NO_RESPONSE(1),
	OCFR_WISPR_OK_NO_INET(2),
	OCFR_CAPTIVE_NO_WISPR(3),
	OCFR_WISPR_ERROR(4),
	OCFR_WISPR_TIMEOUT(5);
	
	private int mId;
		
	public static TOpnConnectFailReason FromIntToEnum(int value) throws WfException{
		// Linear scan over values(); for example, 4 returns OCFR_WISPR_ERROR, while 0 or 6 match
		// nothing and raise WfException.
		for (TOpnConnectFailReason c : TOpnConnectFailReason.values()) {
			if (c.mId == value) {
				return c;
			}
		}
		throw new WfException("Illegal TOpnConnectFailReason: " + value);
	}

	public int FromEnumToInt(){
		return mId;
	}

	private TOpnConnectFailReason(int id) { 
        this.mId = id; 
    }
}
