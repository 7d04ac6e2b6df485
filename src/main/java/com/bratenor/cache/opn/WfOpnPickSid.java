/*
 * Two levels of the CDMA trail that picks an OPN record: the SID level, whose child is the NID
 * level, whose child in turn is the record level that keeps the first record added. GetParam reads
 * a level's value from the canonical name, GetValue reads it from the cell, and CreateChildPick
 * gives the next level.
 */
package com.bratenor.cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/** Pick OPN record by CDMA system: the SID level, then the NID level */
class WfOpnPickSid extends WfOpnPickCellInt
{
	public static WfOpnPickSid Create()
	{
		return new WfOpnPickSid();
	}

	private WfOpnPickSid()
	{
	}

	@Override
	public Integer GetParam(WfCanonicalNameItf canon)
	{
		// A null SID in the name leaves this level open, as the interface states.
		return canon.GetSid();
	}

	@Override
	public int GetValue(WfCellItf cellData)
	{
		return cellData.GetCdmaSid();
	}

	@Override
	public WfOpnPickCellItf CreateChildPick()
	{
		return new WfOpnPickNid();
	}

	private static class WfOpnPickNid extends WfOpnPickCellInt
	{
		@Override
		public Integer GetParam(WfCanonicalNameItf canon)
		{
			return canon.GetNid();
		}

		@Override
		public int GetValue(WfCellItf cellData)
		{
			return cellData.GetCdmaNid();
		}

		@Override
		public WfOpnPickCellItf CreateChildPick()
		{
			return WfOpnPickCellRecord.Create();
		}
	}
}
