/*
 * Starts a new named thread for each operation, which runs its StartLongOperation; the launch
 * returns at once without waiting.
 */
package com.bratenor.cross.factories.thrd;

import com.bratenor.thrd.ThreadsFactoryItf;
import com.bratenor.thrd.WfAsyncItf;

/**
 * Runs each asynchronous operation on a thread of its own.
 */
public class WfThreadFactory implements ThreadsFactoryItf
{
	private static int s_counter = 0;

	@Override
	public void LaunchAsyncOperation(final WfAsyncItf operation)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				operation.StartLongOperation();
			}
		}, "WfAsync(" + NextId() + ")");
		thread.start();
	}

	/**
	 * Synchronized on the class so concurrent launches get distinct ids 1, 2, 3 and so on.
	 */
	private static synchronized int NextId()
	{
		return ++s_counter;
	}
}
