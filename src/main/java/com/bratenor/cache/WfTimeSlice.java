package com.bratenor.cache;

/**
 * A part of the day, from a start hour up to an end hour, as the quality file gives it.
 */
public class WfTimeSlice
{
	private static final int MINUTES_PER_HOUR = 60;

	public static WfTimeSlice GetInstance(int startHour, int endHour)
	{
		return new WfTimeSlice(startHour, endHour);
	}

	private WfTimeSlice(int startHour, int endHour)
	{
		mStartHour = startHour;
		mEndHour = endHour;
	}

	public int GetBeginMinutesFromMidnight()
	{
		return mStartHour * MINUTES_PER_HOUR;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof WfTimeSlice))
			return false;
		WfTimeSlice other = (WfTimeSlice) o;
		return mStartHour == other.mStartHour && mEndHour == other.mEndHour;
	}

	@Override
	public int hashCode()
	{
		return mStartHour * 31 + mEndHour;
	}

	private final int mStartHour;
	private final int mEndHour;
}
