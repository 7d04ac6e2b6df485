package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

import java.util.ArrayList;

public interface BehaviorCacheDataProviderItf extends WfUnknownItf
{
	/**
	 * The cache files whose name starts with prefix, or null when there are none.
	 */
	ArrayList<BehaviorCacheFileDataItf> BehaviorCacheDataProvider_GetCacheFiles(String prefix);
	int BehaviorCacheDataProvider_GetGroupId();
}
