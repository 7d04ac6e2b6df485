package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;

/**
 * Cache settings handed in by the engine.
 */
public interface WfCacheConfigItf extends WfUnknownItf
{
	boolean EnableCommunityCache();

	CommunityCacheObserverItf GetComCacheObserver();

	int GetMaxApCacheSize();

	int GetMaximumCategoryFiles();
}
