/*
 * Notification with code EBehaviorReportDone that carries the local time and a flag telling
 * whether the report succeeded.
 */
package com.bratenor.behave.notif;

public class BehaviorReportDone extends BaseNotif
{
	private boolean mSuccess;

	public BehaviorReportDone( long localTimeMsSince1970, boolean success )
	{
		super( TCode.EBehaviorReportDone );
		DoSet( localTimeMsSince1970 );
		mSuccess = success;
	}

	public boolean Success()
	{
		return mSuccess;
	}
}
