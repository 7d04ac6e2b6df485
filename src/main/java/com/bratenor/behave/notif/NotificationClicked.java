/*
 * Notification with code ENotificationClicked that adds a click type to the access point details
 * kept by CnrEventBase; its constructor takes the click type before the CNR.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TNotifClickType;

public class NotificationClicked extends CnrEventBase
{
	private TNotifClickType mNotifClickType;

	public NotificationClicked( long localTimeMsSince1970, TNotifClickType notifClickType, long cnr, Bssid bssid, Ssid ssid )
	{
		super( TCode.ENotificationClicked, localTimeMsSince1970, cnr, bssid, ssid );
		mNotifClickType = notifClickType;
	}

	public TNotifClickType GetNotifClickType()
	{
		return mNotifClickType;
	}
}
