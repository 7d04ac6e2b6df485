package com.bratenor.cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/** A level of the trail that picks the OPN record of a cell network */
interface WfOpnPickCellItf
{
	void AddRecord(WfCanonicalNameItf canon, WfOpnRecord record);

	WfOpnRecord PickRecord(WfCellItf cellData);
}
