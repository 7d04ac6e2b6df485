package com.bratenor.srvr;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.srvr.hand.HessianHandlerItf;

/**
 * Ties a request in flight to its handler. Each context gets its own id, so a reply or timer that
 * belongs to an earlier request can be told apart from the current one.
 */
public class HessianHandlerContext implements WfUnknownItf
{
	private static long mNextId = 0;

	private final long mId;
	private final HessianHandlerItf mHandler;

	public static HessianHandlerContext Create(HessianHandlerItf handler)
	{
		return new HessianHandlerContext(handler);
	}

	public static HessianHandlerContext FromContext(WfUnknownItf context)
	{
		return (HessianHandlerContext) context;
	}

	private HessianHandlerContext(HessianHandlerItf handler)
	{
		synchronized (HessianHandlerContext.class)
		{
			mId = ++mNextId;
		}
		mHandler = handler;
	}

	public WfUnknownItf ToContext()
	{
		return this;
	}

	public long Id()
	{
		return mId;
	}

	public HessianHandlerItf Handler()
	{
		return mHandler;
	}
}
