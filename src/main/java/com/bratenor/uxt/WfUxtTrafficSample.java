package com.bratenor.uxt;

/**
 * The last traffic counters seen on a network and when they were read, so the next reading can
 * be turned into a throughput.
 */
public class WfUxtTrafficSample {

	public long mTrafficTimestamp;
	public long mLastRx;
	public long mLastTx;

	protected WfUxtTrafficSample(){

	}
}
