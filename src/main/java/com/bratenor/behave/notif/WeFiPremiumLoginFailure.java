/*
 * Notification with code EPremiumLoginFailure that carries the local time, the CNR, a spot id
 * string and the fail reason as a raw int that is not mapped here.
 */
package com.bratenor.behave.notif;

public class WeFiPremiumLoginFailure extends BaseNotif
{
	private long mCnr;
	private String mSpotId;
	private int mFailReason;

	public WeFiPremiumLoginFailure( long localTimeMsSince1970, long cnr, String spotId, int failReason )
	{
		super( TCode.EPremiumLoginFailure );
		DoSet( localTimeMsSince1970 );
		mCnr = cnr;
		mSpotId = spotId;
		mFailReason = failReason;
	}

	public long Cnr()
	{
		return mCnr;
	}

	public String SpotId()
	{
		return mSpotId;
	}

	public int FailReason()
	{
		return mFailReason;
	}
}
