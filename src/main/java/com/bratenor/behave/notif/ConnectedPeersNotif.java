package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;

import java.util.ArrayList;

/**
 * The devices seen on the connected Wi-Fi network, by MAC address. hadError tells that the list
 * could not be read.
 */
public class ConnectedPeersNotif extends BaseNotif
{
	private boolean mError;
	private ArrayList<Bssid> mList;

	public ConnectedPeersNotif( boolean hadError, ArrayList<Bssid> peers )
	{
		super( TCode.EConnectedPeers );
		mError = hadError;
		mList = peers;
	}

	public boolean GetError()
	{
		return mError;
	}

	public ArrayList<Bssid> GetList()
	{
		return mList;
	}
}
