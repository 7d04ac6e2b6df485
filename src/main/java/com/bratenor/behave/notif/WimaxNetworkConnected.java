/*
 * Notification with code EWimaxNetworkConnected, built like the cell one: it can be marked virtual
 * and carries received and sent totals plus own counters returned by WefiRx and WefiTx.
 */
package com.bratenor.behave.notif;

public class WimaxNetworkConnected extends BaseNotifWithVirtualSessionAttribute
{
	private long mReceivedBytes;
	private long mSentBytes;
	private long mOwnRx;
	private long mOwnTx;

	public WimaxNetworkConnected( long localTimeMsSince1970, long receivedBytes, long sentBytes, long ownRx, long ownTx )
	{
		super( TCode.EWimaxNetworkConnected );
		DoSet( localTimeMsSince1970 );
		mReceivedBytes = receivedBytes;
		mSentBytes = sentBytes;
		mOwnRx = ownRx;
		mOwnTx = ownTx;
	}

	public long ReceivedBytes()
	{
		return mReceivedBytes;
	}

	public long SentBytes()
	{
		return mSentBytes;
	}

	public long WefiRx()
	{
		return mOwnRx;
	}

	public long WefiTx()
	{
		return mOwnTx;
	}
}
