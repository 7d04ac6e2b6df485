/*
 * Notification with code ETrafficLimitExceeded that tells, through a TTrafficLimit value, which
 * limit was passed at the given local time.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TTrafficLimit;

public class TrafficLimitExceeded extends BaseNotif
{
	private TTrafficLimit mLimitType;

	public TrafficLimitExceeded( long localTimeMsSince1970, TTrafficLimit limitType )
	{
		super( TCode.ETrafficLimitExceeded );
		DoSet( localTimeMsSince1970 );
		mLimitType = limitType;
	}

	public TTrafficLimit GetLimitType()
	{
		return mLimitType;
	}
}
