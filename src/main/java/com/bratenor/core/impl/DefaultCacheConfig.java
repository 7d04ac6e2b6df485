package com.bratenor.core.impl;

import com.bratenor.cache.CommunityCacheObserverItf;
import com.bratenor.cache.WfCacheConfigItf;

/**
 * The cache configuration used when the platform gives none: the community cache on, with no
 * observer of its own.
 */
class DefaultCacheConfig implements WfCacheConfigItf
{
	@Override
	public boolean EnableCommunityCache()
	{
		return true;
	}

	@Override
	public CommunityCacheObserverItf GetComCacheObserver()
	{
		return null;
	}

	@Override
	public int GetMaxApCacheSize()
	{
		return 250;
	}

	@Override
	public int GetMaximumCategoryFiles()
	{
		return 3;
	}
}
