package com.bratenor.find;

import com.bratenor.types.opn.WfOpnWifiItf;

/**
 * A found Wi-Fi place whose OPN details can be filled in.
 */
public interface WfMutableWifiPlaceItf extends WfWifiPlaceItf
{
	public void SetOpnDetails(WfOpnWifiItf aOpnDetails);
}
