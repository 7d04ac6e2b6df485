/*
 * Pairs an observer with the config path it was added for; both are set once at creation and only
 * read afterwards.
 */
package com.bratenor.conf;

/**
 * An observer and the path it was added for.
 */
class WfConfigObserverItem
{
	public static WfConfigObserverItem Create(String fullPath, WfConfigObserverItf observer)
	{
		WfConfigObserverItem self = new WfConfigObserverItem(fullPath, observer);
		return self;
	}

	/**
	 * Gives the path exactly as it was passed to Create, with no change made here.
	 */
	public String GetFullPath()
	{
		return mFullPath;
	}

	public WfConfigObserverItf GetObserver()
	{
		return mObserver;
	}

	private WfConfigObserverItem(String fullPath, WfConfigObserverItf observer)
	{
		mFullPath = fullPath;
		mObserver = observer;
	}

	private String mFullPath;
	private WfConfigObserverItf mObserver;
}
