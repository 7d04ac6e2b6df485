package com.bratenor.cache;

import com.bratenor.cache.type.TPidFileType;

/**
 * A pid file type and the name prefix its files carry.
 */
public class WfPidFileData
{
	public static WfPidFileData Create(TPidFileType type, String prefix)
	{
		return new WfPidFileData(type, prefix);
	}

	private WfPidFileData(TPidFileType type, String prefix)
	{
		mType = type;
		mPrefix = prefix;
	}

	public TPidFileType GetType()
	{
		return mType;
	}

	public String GetPrefix()
	{
		return mPrefix;
	}

	private final TPidFileType mType;
	private final String mPrefix;
}
