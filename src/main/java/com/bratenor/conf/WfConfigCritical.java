package com.bratenor.conf;

/**
 * The process-wide lock of the config key trees. Every read or change of a key is made while
 * holding it.
 */
class WfConfigCritical
{
	public static void Create()
	{
		synchronized (WfConfigCritical.class)
		{
			if (null == mLock)
				mLock = new Object();
		}
	}

	public static Object GetLock()
	{
		Create();
		return mLock;
	}

	private static Object mLock;
}
