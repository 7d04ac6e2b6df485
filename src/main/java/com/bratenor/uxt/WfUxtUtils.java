/*
 * Static helpers: a case-insensitive string hash, a mapping from device OS codes to TUxtOs values,
 * and a conversion of a timestamp into a count of fixed-length intervals.
 */
package com.bratenor.uxt;

import com.bratenor.logger.WfLog;
import com.bratenor.types.hes.TOsCode;
import com.bratenor.types.uxt.TUxtOs;

public class WfUxtUtils
{

	private static final String module = "UXT";

	/**
	 * Null gives 0, and the key is upper-cased first, so "abc" and "ABC" hash the same.
	 */
	public static int Hash(String key)
	{
		if (key == null)
			return 0;
		key = key.toUpperCase();
		int hashCode = key.hashCode();
		return hashCode;
	}
	
	public static TUxtOs TOsCode2TUxtOs(TOsCode code)
	{
		TUxtOs os;
		switch (code)
		{
		case OSC_IPAD:
		case OSC_IPHONE:
		case OSC_IPOD:
		case OSC_UNKNOWN_APPLE:
			os = TUxtOs.AMT_IOS;
			break;
		case OSC_ANDROID:
			os = TUxtOs.AMT_ANDROID;
			break;
		case OSC_PC_LAPTOP:
		case OSC_PC_NETBOOK:
		case OSC_WM_PPC:
			os = TUxtOs.AMT_WINDOWS;
			break;
		case OSC_WM_SMART_PHONE:
			os = TUxtOs.AMT_WINDOWS_MOBILE;
			break;
		// Codes not listed above are logged and mapped to AMT_UNKNOWN.
		default:
			if (WfLog.mLevel >= 2)
				WfLog.Warn(module, new StringBuilder().append("Unsupported OS Code: ").append(code));
			os = TUxtOs.AMT_UNKNOWN;
			break;	
		};

		return os;
	}
	
	/**
	 * 60 * 1000 is the number of milliseconds in a minute, so for a millisecond timestamp the
	 * result counts whole intervals of intervaFactor minutes; with intervaFactor 60 and timestamp
	 * 7200000 it returns 2.
	 */
	public static long HoursSinceEpoc(long timestamp, long intervaFactor)
	{
		long hoursPerMinutes = 60 * 1000;
		long hoursFactor = intervaFactor * hoursPerMinutes;
		long hoursSinceEpock = timestamp/hoursFactor;
		return hoursSinceEpock;
	}
}
