package com.bratenor.types.sys;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TOsCode;

/**
 * Read-only device and OS details; unlike the system state manager, it has no setters.
 */
public interface WfDeviceAndOsItf extends WfUnknownItf
{
	// get the operating system's version string
	public String GetOsVersionString();

	// get the device's UEID
	public String GetUeid();
	
	// get the home carrier
	public String GetHomeCarrier();
	
	// get the device manufacturer
	public String GetManufacturer();

	// get the device model
	public String GetModel();
	
	//get Operating System's code 
	public TOsCode GetOsCode();
}
