/*
 * Keeps a singly linked list of cumulative rx/tx traffic samples for one connection type and
 * derives an average receive rate from it. HandleTraffic resets the list when the connection type
 * changes, appends the new sample, then trims the oldest samples. After trimming, the span from
 * first to last is still at least 30 s but as short as possible. GetAverageRxBps returns bits per
 * second over that span, or -1 until a 30 s span exists. Every public method except
 * HasConnectionChanged locks the instance.
 */
package com.bratenor.behave.sample;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnType;

public class WfSampleList implements WfUnknownItf 
{
	// Minimum interval in milliseconds between Rx samples (in order to calculate the average)
	private static final int MIN_INTERVAL_BETWEEN_RX_SAMPLES = 30000; // 30 seconds 
	
	private WfTrafficSample mFirst;
	private WfTrafficSample mLast;
	private TConnType mConnType;
	private boolean mAverageAvailable;
	
	public static WfSampleList Create()
	{
		WfSampleList pRv = new WfSampleList();
		return pRv;
	}
	
	public long GetAverageRxBps()
	{
		synchronized(this)
		{
			long rv;
			if (mAverageAvailable)
			{
				rv = CalculateAveragedRxBps();
			}
			else
			{
				rv = -1;
			}
			return rv;
		}
	}
	
	public void HandleTraffic(TConnType connType, long timeStamp, long rx, long tx)
	{
		synchronized(this)
		{
			WfTrafficSample pTrafficSample = WfTrafficSample.Create(rx, tx, timeStamp);
			// Runs before Add, so a sample from a new connection type starts an empty list instead
			// of being averaged against the old type's counters.
			SetConnType(connType);
			Add(pTrafficSample);
			// Recomputed after every sample; it stays false while the list covers less than 30 s.
			mAverageAvailable = ManageRxThresholdList();
		}			
	}
	
	public void Reset()
	{
		synchronized(this)
		{
			mFirst = null;
			mLast = null;
			mAverageAvailable = false;
		}
	}
	
	//
	// PRIVATE
	//
	
	private WfSampleList()
	{
		mFirst = null;
		mLast = null;
		// Starts as LAN, so the first sample with any other type triggers a Reset, which does
		// nothing on an empty list.
		mConnType = TConnType.CNT_LAN;
		mAverageAvailable = false; 
	}
	
	private void Add(WfTrafficSample pSample)
	{
		if(!IsEmpty())
		{
			mLast.SetNext(pSample);
			mLast = mLast.GetNext();
		}
		else
		{
			mFirst = pSample;
			mLast = pSample;
		}
	}
	
	private void RemoveFirst()
	{
		// A single remaining sample clears both ends so that IsEmpty sees an empty list.
		if(mFirst.GetNext()==null)
		{
			mLast = null;
			mFirst = null;
		}
		else
		{
			mFirst = mFirst.GetNext();
		}
	}
	
	private boolean IsEmpty()
	{
		return mFirst== null;
	}
	
	private void SetConnType(TConnType connType)
	{
		if(mConnType!=connType)
		{
			Reset();
			mConnType = connType;
		}
	}
	
	public boolean HasConnectionChanged(TConnType connType)
	{
		return connType != mConnType;
	}
	
	private long CalculateAveragedRxBps()
	{
		// The span is always at least 30000 ms here, because the average is only computed after
		// ManageRxThresholdList succeeds. For example, rx 1,000,000 at 0 ms and 4,750,000 at
		// 30,000 ms gives 8*3,750,000 = 30,000,000 bits, and 1000*30,000,000/30,000 = 1,000,000
		// bps.
		long total = 8*(mLast.GetRx()- mFirst.GetRx());
		long delta_ = mLast.GetTimeStamp()-mFirst.GetTimeStamp();
		long bps = 1000*total/delta_;
		return bps;
	}
	
	private boolean ManageRxThresholdList()
	{
		WfTrafficSample pFirst = mFirst;
		WfTrafficSample pLast = mLast;
		boolean bCanCalc = false;
		if(IsGapBigEnough(pFirst,pLast))
		{
			// Drops the head while the next sample still spans 30 s to the tail. With samples at
			// 0, 10, 35 and 40 s, 10→40 is 30 s so the 0 s sample goes, then 35→40 is 5 s so the
			// loop stops. The loop always ends because the tail-to-tail gap is 0.
			while (!bCanCalc) 
			{
				WfTrafficSample pFirstNext = pFirst.GetNext();
				if(IsGapBigEnough(pFirstNext, pLast))
				{
					RemoveFirst();
					pFirst = mFirst;
				}
				else
				{
					bCanCalc = true;
				}
			}
		}
		return bCanCalc;
	}
	
	private boolean IsGapBigEnough(WfTrafficSample pFirst, WfTrafficSample pLast)
	{
		return (pLast.GetTimeStamp()-pFirst.GetTimeStamp()>=MIN_INTERVAL_BETWEEN_RX_SAMPLES);
	}
}
