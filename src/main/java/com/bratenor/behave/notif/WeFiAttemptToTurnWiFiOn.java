/*
 * Notification with code EWeFiAttemptToTurnWiFiOn that carries the local time and its reasons
 * packed as bits of one int.
 */
package com.bratenor.behave.notif;

public class WeFiAttemptToTurnWiFiOn extends BaseNotif
{
	private int mReasonBitField;

	public WeFiAttemptToTurnWiFiOn( long localTimeMsSince1970, int reasonBitField )
	{
		super( TCode.EWeFiAttemptToTurnWiFiOn );
		DoSet( localTimeMsSince1970 );
		mReasonBitField = reasonBitField;
	}

	public int ReasonBitField()
	{
		return mReasonBitField;
	}
}
