package com.bratenor.thrd;

import com.bratenor.xcpt.WfException;

public interface ThreadsFactoryItf
{
	/**
	 * Returns at once; the operation's StartLongOperation runs on another thread.
	 */
	void LaunchAsyncOperation(WfAsyncItf operation) throws WfException;
}
