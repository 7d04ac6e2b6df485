package com.bratenor.behave;

import com.bratenor.xcpt.WfException;

/**
 * Creates the behavior manager, which is not visible outside this package.
 */
public class BehaveFactory
{
	public static BehaviorMgrItf Create(String dir) throws WfException
	{
		return BehaviorMgr.Create(dir);
	}
}
