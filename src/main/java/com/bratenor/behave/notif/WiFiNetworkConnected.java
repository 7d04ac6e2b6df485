package com.bratenor.behave.notif;

import com.bratenor.behave.Traffic;
import com.bratenor.types.core.AccessPointItf;

public class WiFiNetworkConnected extends BaseNotif
{
	private AccessPointItf mAccessPoint;
	private Traffic mTraffic;
	private Traffic mWefiOwnTraffic;

	public WiFiNetworkConnected( long localTimeMsSince1970, AccessPointItf accessPoint, Traffic traffic, Traffic wefiOwnTraffic )
	{
		super( TCode.EWiFiNetworkConnected );
		DoSet( localTimeMsSince1970 );
		mAccessPoint = accessPoint;
		mTraffic = traffic;
		mWefiOwnTraffic = wefiOwnTraffic;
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
		return mWefiOwnTraffic;
	}
}
