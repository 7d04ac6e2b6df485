package com.bratenor.cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/** Pick OPN record by GSM PLMN: the MCC level, then the MNC level */
class WfOpnPickPlmn extends WfOpnPickCellInt
{
	public static WfOpnPickPlmn Create()
	{
		return new WfOpnPickPlmn();
	}

	private WfOpnPickPlmn()
	{
	}

	@Override
	public Integer GetParam(WfCanonicalNameItf canon)
	{
		return canon.GetMcc();
	}

	@Override
	public int GetValue(WfCellItf cellData)
	{
		return Mcc(cellData.GetGsmPlmn());
	}

	@Override
	public WfOpnPickCellItf CreateChildPick()
	{
		return new WfOpnPickMnc();
	}

	/** The PLMN is the MCC followed by a 2 or 3 digit MNC, e.g. 310260 or 42501 */
	static int Mcc(int plmn)
	{
		return plmn >= 100000 ? plmn / 1000 : plmn / 100;
	}

	static int Mnc(int plmn)
	{
		return plmn >= 100000 ? plmn % 1000 : plmn % 100;
	}

	private static class WfOpnPickMnc extends WfOpnPickCellInt
	{
		@Override
		public Integer GetParam(WfCanonicalNameItf canon)
		{
			return canon.GetMnc();
		}

		@Override
		public int GetValue(WfCellItf cellData)
		{
			return Mnc(cellData.GetGsmPlmn());
		}

		@Override
		public WfOpnPickCellItf CreateChildPick()
		{
			return WfOpnPickCellRecord.Create();
		}
	}
}
