package com.bratenor.cache.pub;

import java.util.Comparator;

/**
 * Orders public records by BSSID, byte by byte as unsigned values, the order in which the reader
 * searches them.
 */
public class WfPublicCacheBssidRecordComparator implements Comparator<WfPublicCacheBssidRecord>
{
	public static WfPublicCacheBssidRecordComparator Create()
	{
		return new WfPublicCacheBssidRecordComparator();
	}

	private WfPublicCacheBssidRecordComparator()
	{
	}

	@Override
	public int compare(WfPublicCacheBssidRecord r1, WfPublicCacheBssidRecord r2)
	{
		byte[] b1 = r1.GetBssid();
		byte[] b2 = r2.GetBssid();
		int len = Math.min(b1.length, b2.length);
		for (int i = 0; i < len; i++)
		{
			int diff = (b1[i] & 0xff) - (b2[i] & 0xff);
			if (diff != 0)
				return diff;
		}
		return b1.length - b2.length;
	}
}
