package com.bratenor.cache.opn;

import com.bratenor.find.WfWifiPlaceItf;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.core.AccessPointItf;

/** A level of the trail that picks the OPN record of a Wi-Fi network */
interface WfOpnPickWifiItf
{
	void AddRecord(WfCanonicalNameItf canon, WfOpnRecord record);

	WfOpnRecord PickRecord(AccessPointItf ap);

	WfOpnRecord PickRecord(WfWifiPlaceItf place);
}
