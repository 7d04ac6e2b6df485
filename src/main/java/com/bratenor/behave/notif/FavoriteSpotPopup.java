/*
 * Notification with code EFavoriteSpotPopup; CnrEventBase holds all of its data: time, CNR, BSSID
 * and SSID.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

public class FavoriteSpotPopup extends CnrEventBase
{
	public FavoriteSpotPopup( long localTimeMsSince1970, long cnr, Bssid bssid, Ssid ssid )
	{
		super( TCode.EFavoriteSpotPopup, localTimeMsSince1970, cnr, bssid, ssid );
	}
}
