package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

public interface WfWimaxDataSupplierItf extends WfUnknownItf
{
	// Returns the current WiMax information, or null when there is none.
	WfWimaxItf GetWimaxData();
}
