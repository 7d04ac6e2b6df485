package com.bratenor.thrd;

/**
 * The lock that the core's managers share: they enter it with synchronized (locker).
 */
public class CriticalLocker
{
	public static CriticalLocker Create()
	{
		return new CriticalLocker();
	}

	private CriticalLocker()
	{
	}
}
