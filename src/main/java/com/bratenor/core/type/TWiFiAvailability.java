/*
 * Lists Wi-Fi availability states, each tied to a fixed integer id so a state can be stored or
 * exchanged as an int. FromIntToEnum maps an id back by scanning all values and throws WfException
 * for an unknown id.
 */
package com.bratenor.core.type;

import com.bratenor.xcpt.WfException;

public enum TWiFiAvailability {

	WFA_NONE(0), 

	WFA_OPEN(10), 

	WFA_CAPTIVE(20),

	WFA_OPN_AVAILABLE(30),

	WFA_OPN_ACCEPT_TERMS_REQUIRED(50), 

	WFA_OPN_WRONG_CREDENTIALS(60), 

	WFA_SPOC(70),

	WFA_APPROVED(80);
	
	public static TWiFiAvailability FromIntToEnum(int param) throws WfException {
		for (TWiFiAvailability c : values()) {
			if (c.mId == param)
				return c;
		}
		throw new WfException("Illegal TWiFiAvailability: " + param);
	}
	
	public int FromEnumToInt() {
		return mId;
	}
	
	private int mId;
	
	TWiFiAvailability(int id){
		mId = id;
	}
}
