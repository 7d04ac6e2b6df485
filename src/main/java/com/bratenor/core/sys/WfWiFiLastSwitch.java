/*
 * Records one Wi-Fi switch event: whether it was manual, where it happened, elapsed milliseconds
 * and suspend milliseconds. Create sets the three scalar values through the constructor, then
 * stores the location, so every field is fixed once built.
 */
package com.bratenor.core.sys;

import com.bratenor.types.loc.WfCoordinates;

public class WfWiFiLastSwitch implements WfWiFiLastSwitchItf
{
	public static WfWiFiLastSwitch Create(boolean wasManual,
										  WfCoordinates location, 
		                                  long millisecondsSince, 
		                                  long suspendMilliseconds)
	{
		WfWiFiLastSwitch self;
		self = new WfWiFiLastSwitch(wasManual, millisecondsSince, suspendMilliseconds);
		self.SetLocation(location);
		return self;
	}

	/**
	 * Stores the result of location.Clone() rather than the caller's reference; a null location
	 * stays null.
	 */
	private void SetLocation(WfCoordinates location)
	{
		if (location == null)
			mLocation = null;
		else
		{
			mLocation = location.Clone();
		}
		
	}

	private WfWiFiLastSwitch(boolean wasManual,
							 long millisecondsSince, 
							 long suspendMilliseconds)
	{
		mWasManual = wasManual;
		mLocation = null;
		mMillisecondsSince = millisecondsSince;
		mSuspendMilliseconds = suspendMilliseconds;
		}

	public boolean WasManual()
	{
		return mWasManual;
	}

	/**
	 * Returns the stored clone directly, not a further copy.
	 */
	public WfCoordinates Location()
	{
		return mLocation;
	}

	public long MillisecondsSince()
	{
		return mMillisecondsSince;
	}

	public long SuspendMilliseconds()
	{
		return mSuspendMilliseconds;
	}

	private boolean mWasManual;
	private WfCoordinates mLocation;
	private long mMillisecondsSince;
	private long mSuspendMilliseconds;
	
}
