package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;

/**
 * Told when a cache files manager that loads in another thread is done.
 */
public interface WfCacheFileMgrObserverItf extends WfUnknownItf
{
	void CacheFileMgr_OnAsyncLoadComplete(WfCacheFilesMgrItf fileMgr, boolean success);
}
