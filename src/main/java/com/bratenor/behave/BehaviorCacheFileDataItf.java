package com.bratenor.behave;

/**
 * One community cache file as the behavior manager sees it.
 */
public interface BehaviorCacheFileDataItf
{
	int GetFileId();
	long GetServerTimestamp();
}
