/*
 * Notification with code EWiFiNetworkConnected that holds the access point and two Traffic
 * readings, the overall one and the own one. Unlike the cell and WiMAX variants, it cannot be
 * marked virtual.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;
import com.bratenor.types.core.AccessPointItf;

public class WiFiNetworkConnected extends BaseNotif
{
	private AccessPointItf mAccessPoint;
	private Traffic mTraffic;
	private Traffic mOwnTraffic;

	public WiFiNetworkConnected( long localTimeMsSince1970, AccessPointItf accessPoint, Traffic traffic, Traffic ownTraffic )
	{
		super( TCode.EWiFiNetworkConnected );
		DoSet( localTimeMsSince1970 );
		mAccessPoint = accessPoint;
		mTraffic = traffic;
		mOwnTraffic = ownTraffic;
	}

	public AccessPointItf GetAccessPoint()
	{
		return mAccessPoint;
	}

	public Traffic GetTraffic()
	{
		return mTraffic;
	}

	public Traffic GetWefiOwnTraffic()
	{
		return mOwnTraffic;
	}
}
