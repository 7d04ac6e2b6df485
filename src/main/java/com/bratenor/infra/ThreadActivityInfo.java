/*
 * Tracks a last-activity timestamp in epoch milliseconds, with -1 meaning none is recorded.
 */
package com.bratenor.infra;

public class ThreadActivityInfo
{
	ThreadActivityInfo()
	{
		m_lastActivityTime = -1;
	}
	
	ThreadActivityInfo(long lastActiveTime)
	{
		m_lastActivityTime = lastActiveTime;
	}
	
	public boolean getLastActivityTimeExists()
	{
		return (m_lastActivityTime!=-1);
	}
	
	public void setLastActivityTime(long newTime)
	{
		m_lastActivityTime = newTime;
	}
	
	/**
	 * Returns the milliseconds elapsed since that time, or -1 when no time is set.
	 */
	public long getInactiveTimeMillis()
	{
		long l;
		if (getLastActivityTimeExists())
		{
			long currTime = System.currentTimeMillis();
			l = currTime - m_lastActivityTime;
		}
		else
		{
			l = -1;
		}
		
		return l;
	}
	
	private long m_lastActivityTime;
}
