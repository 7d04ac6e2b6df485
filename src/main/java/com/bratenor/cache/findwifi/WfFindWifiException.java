package com.bratenor.cache.findwifi;

import com.bratenor.xcpt.WfException;

/**
 * A find Wi-Fi search that cannot be done, with the reason why.
 */
public class WfFindWifiException extends WfException
{
	private static final long serialVersionUID = 1L;

	public WfFindWifiException(TFindWifiExceptionReason reason, String msg)
	{
		super(msg);
		mReason = reason;
	}

	public TFindWifiExceptionReason GetReason()
	{
		return mReason;
	}

	private final TFindWifiExceptionReason mReason;
}
