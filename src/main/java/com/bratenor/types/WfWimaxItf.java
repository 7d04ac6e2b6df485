package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TWimaxState;

/**
 * A WiMax base station as the device sees it.
 */
public interface WfWimaxItf extends WfUnknownItf
{
	// base station ID
	int GetBsid();

	// network access provider
	int GetNap();

	// network service provider
	int GetNsp();

	TWimaxState GetWimaxState();

	int GetRssi_dBm();
}
