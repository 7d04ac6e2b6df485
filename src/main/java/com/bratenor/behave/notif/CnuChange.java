package com.bratenor.behave.notif;

public class CnuChange extends BaseNotif
{
	private long mCnu;

	public CnuChange( long localTimeMsSince1970, long cnu )
	{
		super( TCode.ECnuChange );
		DoSet( localTimeMsSince1970 );
		mCnu = cnu;
	}

	public long Cnu()
	{
		return mCnu;
	}
}
