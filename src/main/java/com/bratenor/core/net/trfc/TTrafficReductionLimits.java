package com.bratenor.core.net.trfc;

import com.bratenor.xcpt.WfException;

public enum TTrafficReductionLimits {
   
	TRL_BW_LIMIT_CELL        (0),	    // maximal number of BW test on cell
	TRL_PACKET_LIMIT_CELL    (1),       // maximal number of status packets on cell
	TRL_CACHE_FILE_LIMIT_CELL(2),       // maximal number of cache file download from community on cell
	TRL_BEHAVIOR_LIMIT_CELL  (3),       // maximal number of behavior send to server on cell
	                                                 
	TRL_BW_LIMIT_WIFI        (4),       // maximal number of BW test on Wi-Fi
	TRL_PACKET_LIMIT_WIFI    (5),       // maximal number of status packets on Wi-Fi
	TRL_CACHE_FILE_LIMIT_WIFI(6),       // maximal number of cache file download from community on Wi-Fi

	/**
	 * Count sentinel, not a real limit. FromIntToEnum refuses its id (7), and the config observer
	 * treats it as "no matching key".
	 */
	TRL_NUMBER_OF_VALUES(7);            // counts number of enum members

	// Find enum according to int
	static public TTrafficReductionLimits FromIntToEnum(int i) throws WfException { 
		// Linear scan over all members; any id outside 0..6, and 7 itself, ends in the WfException
		// below.
		for (TTrafficReductionLimits c : TTrafficReductionLimits.values()) { 
		    if (c.mId==i) { 
		    	// do not consider the number of values
		    	if (c!=TRL_NUMBER_OF_VALUES) { 
		    		return c;
		    	}
		    } 
		} 
		throw new WfException("Illegal TTrafficReductionLimits: "+i);
	}
	
    // get integer value of enum
    public int FromEnumToInt() { 
        return this.mId;
    }
	// int id
	private int mId;

	// constructor ID              
	private TTrafficReductionLimits(int val) { 
		this.mId = val;
	} 
}
