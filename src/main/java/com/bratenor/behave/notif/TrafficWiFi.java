/*
 * Notification with code ETrafficWiFi that carries the local time and the received and sent byte
 * counts of Wi-Fi traffic, stored as given.
 */
package com.bratenor.behave.notif;

public class TrafficWiFi extends BaseNotif
{
	private long mReceivedBytes;
	private long mSentBytes;

	public TrafficWiFi( long localTimeMsSince1970, long receivedBytes, long sentBytes )
	{
		super( TCode.ETrafficWiFi );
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
