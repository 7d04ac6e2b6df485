package com.bratenor.net.util;

/**
 * HTTP return code helpers.
 */
public class WfNetUtils
{
	public static boolean isHttpOk(int retCode)
	{
		return retCode >= 200 && retCode < 300;
	}

	/**
	 * The redirections that a client follows by itself: 301, 302, 303 and 307.
	 */
	public static boolean IsHttpAutoRedirection(int retCode)
	{
		return retCode == 301 || retCode == 302 || retCode == 303 || retCode == 307;
	}
}
