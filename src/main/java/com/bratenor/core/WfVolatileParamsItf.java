package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;

/**
 * Volatile parameters
 */
public interface WfVolatileParamsItf extends WfUnknownItf
{
	/**
	 * Get the CNC
	 * @return The CNC.
     */
	public long GetCnc();

	/**
	 * Get the Server's mobile registration key.
	 * 
	 * @return Mobile registration key of the Server.
	 */
	public String GetServerMobileRegisterKey();

	/**
	 * Get the Server's registration key.
	 * 
	 * @return Registration key of the Server.
	 */
	public String GetServerRegisterKey(); 
}
