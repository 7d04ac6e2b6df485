/*
 * Wraps an int in an object that passes as a WfUnknownItf and can be cast back with FromUnknown.
 */
package com.bratenor.lang;

public class WfIntObj implements WfUnknownItf {

	public static WfIntObj Create(int val)
	{
		WfIntObj self = new WfIntObj(val);
		return self;
	}
	
	private WfIntObj(int val)
	{
		mValue = val;
	}
	
    public int Value() {
		return mValue;
	}
    
	@Override
	public WfUnknownItf ToUnknown() {
		return this;
	}

	public static WfIntObj FromUnknown(WfUnknownItf itf) {
		// Throws ClassCastException unless itf is a WfIntObj; a null itf is returned as null.
		WfIntObj ret = (WfIntObj)itf;
		return ret;
	}

	private int mValue;
	
}
