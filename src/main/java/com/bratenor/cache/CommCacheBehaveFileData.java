/*
 * Holds the file id and server time stamp of one cache file behind BehaviorCacheFileDataItf. Both
 * fields are final, so a value never changes after Create builds it through the private
 * constructor.
 */
package com.bratenor.cache;

import com.bratenor.behave.BehaviorCacheFileDataItf;

/**
 * What a behaviour report tells of one community cache file.
 */
public class CommCacheBehaveFileData implements BehaviorCacheFileDataItf
{
	public static CommCacheBehaveFileData Create(String relativeName, int fileId, long serverTimestamp)
	{
		return new CommCacheBehaveFileData(fileId, serverTimestamp);
	}

	private CommCacheBehaveFileData(int fileId, long serverTimestamp)
	{
		mFileId = fileId;
		mServerTimestamp = serverTimestamp;
	}

	@Override
	public int GetFileId()
	{
		return mFileId;
	}

	@Override
	public long GetServerTimestamp()
	{
		return mServerTimestamp;
	}

	private final int mFileId;
	private final long mServerTimestamp;
}
