package com.bratenor.net.canon;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

/**
 * A parsed canonical name. A part given as "*" is open and reads as null.
 */
public interface WfCanonicalNameItf
{
	/** Null when the name parsed, else what is wrong with it */
	String GetError();

	TCanonicalType GetType();

	Ssid GetSsid();

	Bssid GetBssid();

	Integer GetMcc();

	Integer GetMnc();

	Integer GetSid();

	Integer GetNid();
}
