package com.bratenor.thrd;

/**
 * A long operation that ThreadsFactoryItf.LaunchAsyncOperation runs on another thread.
 */
public interface WfAsyncItf
{
	/**
	 * Runs on the other thread; the result is for the implementation's own use.
	 */
	int StartLongOperation();
}
