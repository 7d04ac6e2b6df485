/*
 * Two reasons for a deletion, with ids 1 and 2 used to convert to and from int.
 */
package com.bratenor.behave.notif;

import com.bratenor.xcpt.WfException;

public enum TUxtDeleteReason
{
	UDR_FILE_SIZE_EXCEEDED(1),
	UDR_FILE_AGED(2);
	
	private int mId;
		
	public static TUxtDeleteReason FromIntToEnum(int value) throws WfException{
		// Same lookup as in the other id-carrying enums: 2 gives UDR_FILE_AGED, and any value
		// other than 1 or 2 throws WfException.
		for (TUxtDeleteReason c : TUxtDeleteReason.values()) {
			if (c.mId == value) {
				return c;
			}
		}
		throw new WfException("Illegal TUxtDeleteReason: " + value);
	}

	public int FromEnumToInt(){
		return mId;
	}

	private TUxtDeleteReason(int id) { 
        this.mId = id; 
    }
}
