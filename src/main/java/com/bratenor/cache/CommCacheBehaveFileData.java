package com.bratenor.cache;

import com.bratenor.behave.BehaviorCacheFileDataItf;

/**
 * What a behaviour report tells of one community cache file.
 */
public class CommCacheBehaveFileData implements BehaviorCacheFileDataItf
{
	public static CommCacheBehaveFileData Create(String relativeName, int fileId, long serverTimestamp)
	{
		return new CommCacheBehaveFileData(relativeName, fileId, serverTimestamp);
	}

	private CommCacheBehaveFileData(String relativeName, int fileId, long serverTimestamp)
	{
		mRelativeName = relativeName;
		mFileId = fileId;
		mServerTimestamp = serverTimestamp;
	}

	public String GetRelativeName()
	{
		return mRelativeName;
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

	private final String mRelativeName;
	private final int mFileId;
	private final long mServerTimestamp;
}
