/*
 * Serves as the process-wide source of timers, clock readings and polling callbacks, reached
 * through the lazily created instance that unq() returns. CreateTimer hands out a new WeFiTimer on
 * each call. Observers passed to AddTimePollingThreadObserver are kept in an array that grows by
 * one per call, and callPollingThreadObservers passes the given time to each of them in
 * registration order. TimeString treats its input as local clock time, converts it to UTC using
 * the default zone's offset and daylight saving, and then formats it.
 */
package com.bratenor.cross.factories.time;

import com.bratenor.base.WeFiTimeType;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.WfTimePollingThreadObserverItf;
import com.bratenor.time.WfTimerItf;
import com.bratenor.xcpt.WfException;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class WeFiTimeFactory implements TimeFactoryItf
{
	
	/**
	 * Created on the first unq() call and reused afterwards.
	 */
	private static WeFiTimeFactory s_unq = null;
	/**
	 * Null until the first observer is added; each add replaces it with a copy one element longer,
	 * and duplicates are not checked, so an observer added twice is notified twice.
	 */
	private WfTimePollingThreadObserverItf[] s_Obsrvrs = null;
	private WeFiTimeFactory()
	{
	}
	public static WeFiTimeFactory unq()
	{
		if (s_unq == null)
			s_unq = new WeFiTimeFactory();
		return s_unq;
	}
	/******************************************************************************
	 * TimeFactoryItf implementation
	 * 
	 */
	@Override
	public WfTimerItf CreateTimer() throws WfException
	{
		WeFiTimer retVal = new WeFiTimer();
		return retVal;
	}
	@Override 
	public long GmtTime() 
	{	
	    return System.currentTimeMillis();
	}
	@Override 
	public long LocalTime()
	{	
		long t = WeFiTimeType.localTimeInMillis();
		return t;
	}
	@Override 
	public String TimeString(long milliSecondsSince1970)
	{
		String s;
		
		// The input is shifted to UTC first because the formatter converts from UTC back to local
		// time for display.
		long milliGmt = localToGmt(milliSecondsSince1970);
		s = WeFiTimeType.Y_MONTH_DAY_TIME_MS.localTimeFromUtcMillis(milliGmt);
		return s;
	}
	@Override 
	public long AddTimePollingThreadObserver(WfTimePollingThreadObserverItf timePollingThreadObserver)
	{
		WfTimePollingThreadObserverItf [] tmp;
		
		if (s_Obsrvrs != null)
		{
			// Example: with two observers registered, count is 3, the old two are copied into
			// slots 0 and 1, and the new one lands in slot 2.
			int count = s_Obsrvrs.length + 1;
			tmp = new WfTimePollingThreadObserverItf [count];
			for (int i = 0; i < s_Obsrvrs.length; ++i)
				tmp [i] = s_Obsrvrs [i];
		}
		else
			tmp = new WfTimePollingThreadObserverItf [1];
		tmp [tmp.length - 1] = timePollingThreadObserver;
		s_Obsrvrs = tmp;
		
		// The return value is the current UTC time in milliseconds, not an id for the
		// registration.
		return System.currentTimeMillis();
	}
	/***************************************************************
	 * Notifies all registered polling thread observers
	 */
	public void callPollingThreadObservers(long currTime)
	{
		if (s_Obsrvrs != null)
			for (int i = 0; i < s_Obsrvrs.length; ++i)
				s_Obsrvrs [i].TimePollingThread_OnPolling(currTime);
	}
	/**********************************************************************************
	 * Private
	 * 
	 *********************************************************************************/
	private static long localToGmt(long localTime)
	{
		long localMinusGmt = localMinusGmt(localTime);
		// Example: in a zone at UTC+2 with daylight saving active and one hour of savings,
		// localMinusGmt is 3 hours, so local 12:00 maps to 09:00 UTC.
		long utc = localTime - localMinusGmt;
		return utc;
	}
	private static long localMinusGmt(long localTime)
	{
		// ZONE_OFFSET is the raw offset of the default zone in milliseconds, without daylight
		// saving.
		long zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
		TimeZone tz = TimeZone.getDefault();
		boolean needsDstShift = localTimeNeedsDstShift(tz, localTime, zoneOffset);
		long localMinusGmt = zoneOffset + (needsDstShift ? tz.getDSTSavings() : 0);
		return localMinusGmt;
	}
	/**
	 * Daylight savings time.
	 */
	private static boolean localTimeNeedsDstShift(TimeZone localTimezone, 
			long localTime, long zoneOffset)
	{
		// Approximate the UTC time.
		long approxGmt = localTime - zoneOffset;
		boolean needsDstShift = localTimezone.inDaylightTime(new Date(approxGmt));
		return needsDstShift;
	}
}// end of Class
