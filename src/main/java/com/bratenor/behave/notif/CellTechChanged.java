/*
 * Notification with code ECellTechChanged that carries the local time plus one received and one
 * sent byte count.
 */
package com.bratenor.behave.notif;

public class CellTechChanged extends BaseNotif
{
	private long mRx;
	private long mTx;

	public CellTechChanged( long localTimeMsSince1970, long rx, long tx )
	{
		super( TCode.ECellTechChanged );
		DoSet( localTimeMsSince1970 );
		mRx = rx;
		mTx = tx;
	}

	public long Rx()
	{
		return mRx;
	}

	public long Tx()
	{
		return mTx;
	}
}
