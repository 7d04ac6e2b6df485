package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;

/*------------------------------------------------------------------------------
 Check rssi changes from the last point of connection
------------------------------------------------------------------------------*/
public class WfRssiChange implements WfUnknownItf
{
	// an rssi change bigger than this value counts as a big change
	private static final int BIG_CHANGE = 5;
	private int mRssiWhileConnected;
	private int mLargestIncrease;
	private int mLargestDecrease;
	/*------------------------------------------------------------------------------
	  construction
	------------------------------------------------------------------------------*/
	public static WfRssiChange Create()
	{
		WfRssiChange self = new WfRssiChange();
		return self;
	}
	/*------------------------------------------------------------------------------
	  ctor
	------------------------------------------------------------------------------*/
	private WfRssiChange()
	{
		; // ctor
	}
	public void SetRssiWhileConnected (int rssiWhileConnected)
	{
		// Sets a new baseline and forgets the largest changes seen so far.
		mRssiWhileConnected = rssiWhileConnected;
		mLargestIncrease = 0;
		mLargestDecrease = 0;
	}
	/**
	 * True only when the difference beats the largest change so far in the same direction and
	 * exceeds 5. With baseline -70: -64 gives true, -63 gives true, -64 again gives false. A zero
	 * difference goes to the decrease branch and never returns true.
	 */
	public boolean OnRssiChange (int rssi)
	{
		boolean result = true;
		int diff = rssi - mRssiWhileConnected;
		if (diff > 0)
		{
			// rssi got higher
			if (diff > mLargestIncrease)
			{
				// found a larger increase
				mLargestIncrease = diff;
				if (diff > BIG_CHANGE)
					return result;
			}
		}
		else
		{
			// rssi got lower
			diff = -diff;
			if (diff > mLargestDecrease)
			{
				// found a larger decrease
				mLargestDecrease = diff;
				if (diff > BIG_CHANGE)
					return result;
			}
		}
		// no new big change since the last connection point
		result = false;
		return result;
	}
}
