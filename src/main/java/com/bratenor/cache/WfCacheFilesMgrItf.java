package com.bratenor.cache;

import com.bratenor.lang.WfUnknownItf;

/**
 * What a cache files manager shows to its observer.
 */
public interface WfCacheFilesMgrItf extends WfUnknownItf
{
	String PrefixForDebug();
}
