/*
 * Maps WISPr proxy settings to the fixed integer codes -1, 0 and 1. FromIntToEnum scans values()
 * in order and throws WfException for any other code, and FromEnumToInt returns the stored code.
 */
package com.bratenor.dtct.wispr;

import com.bratenor.xcpt.WfException;

/*
 * WISPr proxy types
 */
public enum TWisprProxyValues
{
	/** Default proxy type */
	WSP_DEFAULT(-1),
	/** No proxy */
	WSP_NO_PROXY(0),
	/** Proxy exists */
	WSP_PROXY_EXISTS(1);
	
    private int mId;

    public static TWisprProxyValues FromIntToEnum(int aId) throws WfException{
        for(TWisprProxyValues my: TWisprProxyValues.values()) {
            if(my.mId == aId) {
                return my;
            }
        }
        throw new WfException("Illegal TWisprProxyValues: " + aId);
    }

    public int FromEnumToInt(){
        return mId;
    }

    private TWisprProxyValues(int id) {
        mId = id;
    }
}
