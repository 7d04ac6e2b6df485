package com.bratenor.conf.type;

/**
 * A setting that both the server and the user may switch. Stored in the config as its int id.
 */
public enum TServerClientSetting
{
	SCS_DISABLED_BY_SERVER(0),
	SCS_ENABLED_BY_SERVER(1),
	SCS_DISABLED_BY_USER(2),
	SCS_ENABLED_BY_USER(3);

	public int FromEnumToInt()
	{
		return mId;
	}

	private TServerClientSetting(int id)
	{
		mId = id;
	}

	private int mId;
}
