/*
 * Turns a WISPr message type or response code into a log string of the number plus its name. Any
 * value not listed comes back as the bare number; for example, 42 gives "42".
 */
package com.bratenor.dtct.wispr;

/**
 * Names of the WISPr 1.0 message types and response codes, for the log.
 */
public class WfWisprValues
{
	public static String MessageType(int messageType)
	{
		switch (messageType)
		{
		case 100: return "100 (Initial redirect)";
		case 110: return "110 (Proxy notification)";
		case 120: return "120 (Authentication notification)";
		case 130: return "130 (Logoff notification)";
		case 140: return "140 (Response to authentication poll)";
		case 150: return "150 (Response to abort login)";
		default: return Integer.toString(messageType);
		}
	}

	public static String ResponseCode(int responseCode)
	{
		switch (responseCode)
		{
		// The two switches are separate, so the same number reads differently by method:
		// MessageType(100) is "Initial redirect" and ResponseCode(100) is "Login failed".
		case 0: return "0 (No error)";
		case 50: return "50 (Login succeeded)";
		case 100: return "100 (Login failed)";
		case 102: return "102 (Authentication server error)";
		case 105: return "105 (Network administrator error)";
		case 150: return "150 (Logoff succeeded)";
		case 151: return "151 (Login aborted)";
		case 200: return "200 (Proxy detection)";
		case 201: return "201 (Authentication pending)";
		case 255: return "255 (Access gateway internal error)";
		default: return Integer.toString(responseCode);
		}
	}
}
