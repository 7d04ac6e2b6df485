/*
 * Notification with code ETrafficApplications that carries per-application traffic readings plus a
 * separate reading for the own traffic. The list is kept by reference, so later changes the sender
 * makes to it show here.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.ApplicationTraffic;
import java.util.ArrayList;

public class TrafficApplications extends BaseNotif
{
	private ArrayList<ApplicationTraffic> mApplications;
	private ApplicationTraffic mOwnTraffic;

	public TrafficApplications( long localTimeMsSince1970, ArrayList<ApplicationTraffic> applications, ApplicationTraffic ownTraffic )
	{
		super( TCode.ETrafficApplications );
		DoSet( localTimeMsSince1970 );
		mApplications = applications;
		mOwnTraffic = ownTraffic;
	}

	public ArrayList<ApplicationTraffic> Applications()
	{
		return mApplications;
	}

	public ApplicationTraffic WefiTraffic()
	{
		return mOwnTraffic;
	}
}
