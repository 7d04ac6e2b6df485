package com.bratenor.behave.notif;

public class CellNetworkConnected extends BaseNotifWithVirtualSessionAttribute
{
	private long mReceivedBytes;
	private long mSentBytes;
	private long mWefiRx;
	private long mWefiTx;

	public CellNetworkConnected( long localTimeMsSince1970, long receivedBytes, long sentBytes, long wefiRx, long wefiTx )
	{
		super( TCode.ECellNetworkConnected );
		DoSet( localTimeMsSince1970 );
		mReceivedBytes = receivedBytes;
		mSentBytes = sentBytes;
		mWefiRx = wefiRx;
		mWefiTx = wefiTx;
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
		return mWefiRx;
	}

	public long WefiTx()
	{
		return mWefiTx;
	}
}
