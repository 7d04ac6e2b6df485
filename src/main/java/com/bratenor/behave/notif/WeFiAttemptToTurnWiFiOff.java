/*
 * Notification with code EWeFiAttemptToTurnWiFiOff that carries the local time and its reasons
 * packed as bits of one int.
 */
package com.bratenor.behave.notif;

public class WeFiAttemptToTurnWiFiOff extends BaseNotif
{
	private int mReasonBitField;

	public WeFiAttemptToTurnWiFiOff( long localTimeMsSince1970, int reasonBitField )
	{
		super( TCode.EWeFiAttemptToTurnWiFiOff );
		DoSet( localTimeMsSince1970 );
		mReasonBitField = reasonBitField;
	}

	public int ReasonBitField()
	{
		return mReasonBitField;
	}
}
