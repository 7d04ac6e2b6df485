/*
 * Holds one application's received and sent byte counts and the time they were read. Create is the
 * only way to fill it, and the fields have no setters, so a value stays as built.
 */
package com.bratenor.behave;

/**
 * Traffic counters of one application, by package name, as measured at one time.
 */
public class ApplicationTraffic
{
	private String mPackage;
	private long   mRx;
	private long   mTx;
	private long   mMeasureTimeMillis;

	/**
	 * No argument is checked, so a null package name or negative counters are stored exactly as
	 * given.
	 */
	public static ApplicationTraffic Create(String packageName, long rx, long tx, long measureTimeMillis)
	{
		ApplicationTraffic self = new ApplicationTraffic();
		self.mPackage = packageName;
		self.mRx = rx;
		self.mTx = tx;
		self.mMeasureTimeMillis = measureTimeMillis;
		return self;
	}

	public String Package()
	{
		return mPackage;
	}

	public long Rx()
	{
		return mRx;
	}

	public long Tx()
	{
		return mTx;
	}

	public long Timestamp()
	{
		return mMeasureTimeMillis;
	}
}
