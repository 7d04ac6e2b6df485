package com.bratenor.cache;

import java.util.Comparator;

/**
 * Orders cache items from the newest time stamp to the oldest.
 */
public class ApCacheItemComparator implements Comparator<ApCacheItem>
{
	@Override
	public int compare(ApCacheItem item1, ApCacheItem item2)
	{
		long t1 = item1.GetTimeStamp();
		long t2 = item2.GetTimeStamp();
		return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
	}
}
