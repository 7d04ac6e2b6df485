package com.bratenor.thrd;

/**
 * Global threads factory.
 */
public class ThreadsGlobals
{
	protected static ThreadsFactoryItf mFactory = null;

	public static void SetFactory(ThreadsFactoryItf factory)
	{
		mFactory = factory;
	}

	/**
	 * Throws instead of returning null if SetFactory was never called.
	 */
	public static ThreadsFactoryItf GetFactory()
	{
		if (mFactory == null)
			throw new NullPointerException("Threads factory is null");
		return mFactory;
	}
}
