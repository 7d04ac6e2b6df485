/*
 * Counts two kinds of failure for one network: association or DHCP failures, and internet test
 * failures. Callers increase the counters as failures happen, read them when reporting, and then
 * call Reset to zero both. Clone gives an independent copy whose counters no longer follow the
 * original.
 */
package com.bratenor.core.impl;

/**
 * Failure counters of a network, reported to the behaviour manager and reset once reported.
 */
public class WfApBehaviorMgrData
{
	public static WfApBehaviorMgrData Create()
	{
		WfApBehaviorMgrData self = new WfApBehaviorMgrData();
		return self;
	}

	/**
	 * Null gives null.
	 */
	public static WfApBehaviorMgrData Clone(WfApBehaviorMgrData other)
	{
		if (other == null)
			return null;
		WfApBehaviorMgrData self = new WfApBehaviorMgrData();
		self.mAssociateAndDhcpFailures = other.mAssociateAndDhcpFailures;
		self.mInternetTestFailures = other.mInternetTestFailures;
		return self;
	}

	public int GetAssociateAndDhcpFailures()
	{
		return mAssociateAndDhcpFailures;
	}

	public int GetInternetTestFailures()
	{
		return mInternetTestFailures;
	}

	public void IncreaseAssociateAndDhcpFailures()
	{
		// Past Integer.MAX_VALUE the count wraps to Integer.MIN_VALUE, as Java int arithmetic
		// does.
		mAssociateAndDhcpFailures++;
	}

	public void IncreaseInternetTestFailures()
	{
		mInternetTestFailures++;
	}

	public void Reset()
	{
		mAssociateAndDhcpFailures = 0;
		mInternetTestFailures = 0;
	}

	private WfApBehaviorMgrData()
	{
	}

	private int mAssociateAndDhcpFailures;
	private int mInternetTestFailures;
}
