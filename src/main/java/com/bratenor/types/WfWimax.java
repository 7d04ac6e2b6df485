package com.bratenor.types;

import com.bratenor.types.hes.TWimaxState;

public class WfWimax implements WfWimaxItf
{
	/**
	 * A copy of src's values that the caller can keep; null gives null.
	 */
	public static WfWimaxItf CopyInterface(WfWimaxItf src)
	{
		if (src == null)
			return null;
		return new WfWimax(src.GetBsid(), src.GetNap(), src.GetNsp(), src.GetWimaxState(), src.GetRssi_dBm());
	}

	private WfWimax(int bsid, int nap, int nsp, TWimaxState state, int rssi)
	{
		mRssi = rssi;
		mBsid = bsid;
		mNap = nap;
		mNsp = nsp;
		mWimaxState = state;
	}

	@Override
	public int GetBsid()
	{
		return mBsid;
	}

	@Override
	public int GetNap()
	{
		return mNap;
	}

	@Override
	public int GetNsp()
	{
		return mNsp;
	}

	@Override
	public TWimaxState GetWimaxState()
	{
		return mWimaxState;
	}

	@Override
	public int GetRssi_dBm()
	{
		return mRssi;
	}

	private final int mRssi;
	private final int mBsid;
	private final int mNap;
	private final int mNsp;
	private final TWimaxState mWimaxState;
}
