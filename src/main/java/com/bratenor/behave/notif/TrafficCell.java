/*
 * Notification with code ETrafficCell that carries the local time and the received and sent byte
 * counts of cell traffic, stored as given.
 */
package com.bratenor.behave.notif;

public class TrafficCell extends BaseNotif
{
	private long mReceivedBytes;
	private long mSentBytes;

	public TrafficCell( long localTimeMsSince1970, long receivedBytes, long sentBytes )
	{
		super( TCode.ETrafficCell );
		DoSet( localTimeMsSince1970 );
		mReceivedBytes = receivedBytes;
		mSentBytes = sentBytes;
	}

	public long ReceivedBytes()
	{
		return mReceivedBytes;
	}

	public long SentBytes()
	{
		return mSentBytes;
	}
}
