/*
 * Notification with code EPremiumLoginSuccess that carries the local time, the CNR and the spot id
 * of a successful login.
 */
package com.bratenor.behave.notif;

public class WeFiPremiumLoginSuccess extends BaseNotif
{
	private long mCnr;
	private String mSpotId;

	public WeFiPremiumLoginSuccess( long localTimeMsSince1970, long cnr, String spotId )
	{
		super( TCode.EPremiumLoginSuccess );
		DoSet( localTimeMsSince1970 );
		mCnr = cnr;
		mSpotId = spotId;
	}

	public long Cnr()
	{
		return mCnr;
	}

	public String SpotId()
	{
		return mSpotId;
	}
}
