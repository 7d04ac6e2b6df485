/*
 * Notification with code ECnrChange that pairs a BSSID with a CNR value at a local time; both are
 * stored as given.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;

public class CnrChange extends BaseNotif
{
	private Bssid mBssid;
	private long mCnr;

	public CnrChange( long localTimeMsSince1970, Bssid bssid, long cnr )
	{
		super( TCode.ECnrChange );
		DoSet( localTimeMsSince1970 );
		mBssid = bssid;
		mCnr = cnr;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public long Cnr()
	{
		return mCnr;
	}
}
