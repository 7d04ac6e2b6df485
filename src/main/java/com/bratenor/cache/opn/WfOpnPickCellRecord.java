package com.bratenor.cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/** Last level of a cell trail: holds the first record that reached it */
class WfOpnPickCellRecord implements WfOpnPickCellItf
{
	public static WfOpnPickCellRecord Create()
	{
		return new WfOpnPickCellRecord();
	}

	private WfOpnPickCellRecord()
	{
	}

	@Override
	public void AddRecord(WfCanonicalNameItf canon, WfOpnRecord record)
	{
		if (mRecord == null)
		{
			mRecord = record;
		}
	}

	@Override
	public WfOpnRecord PickRecord(WfCellItf cellData)
	{
		return mRecord;
	}

	private WfOpnRecord mRecord;
}
