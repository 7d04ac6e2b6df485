package com.bratenor.cache;

/**
 * Base of the managers whose files are not encrypted.
 */
public abstract class WfSimpleCacheFilesMgr extends WfCacheFilesMgr
{
	protected WfSimpleCacheFilesMgr(int maxFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxFiles, observer);
	}
}
