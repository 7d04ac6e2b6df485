package com.bratenor.conf;

/**
 * One registered branch: the normalized branch path and the root key that serves it.
 */
class WfConfigSupplier
{
	public static WfConfigSupplier Create(String path, WfConfigKeyItf rootKey)
	{
		WfConfigSupplier self = new WfConfigSupplier(path, rootKey);
		return self;
	}

	public String GetPath()
	{
		return mPath;
	}

	public WfConfigKeyItf GetRootKey()
	{
		return mRootKey;
	}

	private WfConfigSupplier(String path, WfConfigKeyItf rootKey)
	{
		mPath = path;
		mRootKey = rootKey;
	}

	private String mPath;
	private WfConfigKeyItf mRootKey;
}
