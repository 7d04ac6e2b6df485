package com.bratenor.core.type;

import com.bratenor.types.core.TInternetStatus;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TInetAccess;

/**
 * Conversions between the core's types.
 */
public class WfCoreType
{
	/**
	 * Modes that one network profile can serve fall in one group: WPA and WPA2 share a group.
	 */
	public static int EncModeGroup(TEncMode encMode)
	{
		switch (encMode)
		{
		case ENC_NONE:
			return 0;
		case ENC_WEP:
			return 1;
		case ENC_WPA:
		case ENC_WPA2:
			return 2;
		case ENC_WPA2_ENTERPRISE:
			return 3;
		default:
			return 4;
		}
	}

	public static TInetAccess TInternetStatus2TInetAccess(TInternetStatus status)
	{
		switch (status)
		{
		case WF_INTERNET_VERIFIED:
			return TInetAccess.INA_INTERNET_VERIFIED;
		case WF_NO_INTERNET:
			return TInetAccess.INA_NO_INTERNET;
		default:
			return TInetAccess.INA_UNKNOWN;
		}
	}
}
