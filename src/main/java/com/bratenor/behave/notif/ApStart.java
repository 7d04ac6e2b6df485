/*
 * Notification with code EApStart that carries the local time and a profile status, stored as
 * given and returned unchanged by ProfileStatus.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TProfileStatus;

public class ApStart extends BaseNotif
{
	private TProfileStatus mProfileStatus;

	public ApStart( long localTimeMsSince1970, TProfileStatus profileStatus )
	{
		super( TCode.EApStart );
		DoSet( localTimeMsSince1970 );
		mProfileStatus = profileStatus;
	}

	public TProfileStatus ProfileStatus()
	{
		return mProfileStatus;
	}
}
