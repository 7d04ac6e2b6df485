package com.bratenor.sqlite;

/**
 * Global SQLite factory. GetFactory returns null until SetFactory is called; its callers check.
 */
public class WfSqliteGlobals
{
	protected static WfSqliteFactoryItf mFactory = null;

	public static void SetFactory(WfSqliteFactoryItf factory)
	{
		mFactory = factory;
	}

	public static WfSqliteFactoryItf GetFactory()
	{
		return mFactory;
	}
}
