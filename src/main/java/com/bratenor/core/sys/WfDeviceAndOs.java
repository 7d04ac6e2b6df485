/*
 * Holds one device's identifier, maker, model, OS code, OS version text and home carrier. The
 * private constructor sets all six once, and there are no setters, so they are only read
 * afterwards. Create is the only way to build one.
 */
package com.bratenor.core.sys;

import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.sys.WfDeviceAndOsItf;

public class WfDeviceAndOs implements WfDeviceAndOsItf
{
	/**
	 * Builds a new WfDeviceAndOs from any implementation of the interface by reading its six
	 * getters. The returned references are stored as they are. A null argument gives null.
	 */
	public static WfDeviceAndOsItf CloneInterface(WfDeviceAndOsItf other)
	{
		WfDeviceAndOs clone;
		if (other == null)
			clone = null;
		else
		{
			clone = WfDeviceAndOs.Create(
				other.GetUeid(), other.GetManufacturer(), other.GetModel(), other.GetOsCode(), other.GetOsVersionString(), other.GetHomeCarrier());
		}
		return clone;
	}

	public static WfDeviceAndOs Create(String ueid, String manufacturer, 
	String model, com.bratenor.types.hes.TOsCode osCode, 
	String osVersionString, String homeCarrier)
	{
		WfDeviceAndOs self = new WfDeviceAndOs(
		ueid, manufacturer, 
		model, osCode, 
		osVersionString, homeCarrier);
	return self;
	}

	private WfDeviceAndOs(String ueid, String manufacturer, 
	String model, com.bratenor.types.hes.TOsCode osCode, 
	String osVersionString, String homeCarrier)
	{
		mUeid = ueid;
		mManufacturer = manufacturer;
		mModel = model;
		mOsCode = osCode;
		mOsVersionString = osVersionString;
		mHomeCarrier = homeCarrier;
	}

	public String GetUeid()
	{
		return mUeid;
	}

	public String GetManufacturer()
	{
		return mManufacturer;
	}

	public String GetModel()
	{
		return mModel;
	}

	public com.bratenor.types.hes.TOsCode GetOsCode()
	{
		return mOsCode;
	}

	public String GetOsVersionString()
	{
		return mOsVersionString;
	}

	public String GetHomeCarrier()
	{
		return mHomeCarrier;
	}


	private String mUeid; 
	private String mManufacturer; 
	private String mModel; 
	private com.bratenor.types.hes.TOsCode mOsCode; 
	private String mOsVersionString; 
	private String mHomeCarrier; 
};
