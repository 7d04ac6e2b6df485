/*
 * Notification with code ETrafficWimax that carries the local time and the received and sent byte
 * counts of WiMAX traffic, stored as given.
 */
package com.bratenor.behave.notif;

public class TrafficWimax extends BaseNotif
{
	private long mReceivedBytes;
	private long mSentBytes;

	public TrafficWimax( long localTimeMsSince1970, long receivedBytes, long sentBytes )
	{
		super( TCode.ETrafficWimax );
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
