/*
 * Nodes of a singly linked chain of readings: SetNext links a node to the one after it, and a node
 * whose GetNext is null ends the chain.
 */
package com.bratenor.behave.sample;

/**
 * One traffic counter reading, linked to the next (newer) one.
 */
public class WfTrafficSample
{
	private long mRx;
	private long mTimeStamp;
	private WfTrafficSample mNext;

	public static WfTrafficSample Create(long rx, long tx, long timeStamp)
	{
		WfTrafficSample self = new WfTrafficSample();
		self.mRx = rx;
		self.mTimeStamp = timeStamp;
		return self;
	}

	public long GetRx()
	{
		return mRx;
	}

	public long GetTimeStamp()
	{
		return mTimeStamp;
	}

	public WfTrafficSample GetNext()
	{
		return mNext;
	}

	public void SetNext(WfTrafficSample next)
	{
		mNext = next;
	}
}
