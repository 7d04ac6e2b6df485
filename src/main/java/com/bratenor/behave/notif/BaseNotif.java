package com.bratenor.behave.notif;

/**
 * Base of every behavior notification: the code that tells the handler apart and the local time
 * at which the notified thing happened.
 */
public class BaseNotif
{
	private TCode mCode;
	private long  mLocalTimeMsSince1970;

	protected BaseNotif( TCode code )
	{
		mCode = code;
	}

	protected void DoSet( long localTimeMsSince1970 )
	{
		mLocalTimeMsSince1970 = localTimeMsSince1970;
	}

	public TCode Code()
	{
		return mCode;
	}

	public long LocalTimeMsSince1970()
	{
		return mLocalTimeMsSince1970;
	}
}
