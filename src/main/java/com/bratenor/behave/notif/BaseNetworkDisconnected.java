/*
 * Common base for network-disconnect notifications. A subclass supplies its own TCode, and the
 * constructor stores the timestamp and the disconnect reason. Set is private, so the reason cannot
 * change after construction.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TDisconnectReason;

public class BaseNetworkDisconnected extends BaseNotifWithVirtualSessionAttribute
{
	/**
	 * The constructor always overwrites this default with the supplied reason, and a null reason
	 * is stored as given.
	 */
	private TDisconnectReason mReason = TDisconnectReason.DSR_UNKNOWN;

	//------------------------------------------------------------
	public BaseNetworkDisconnected( TCode networkCode, long localTimeMsSince1970, TDisconnectReason reason )
	{
		super( networkCode );
		this.Set( localTimeMsSince1970, reason );
	}

	//------------------------------------------------------------
	private void Set( long localTimeMsSince1970, TDisconnectReason reason )
	{
		super.DoSet( localTimeMsSince1970 );
		mReason = reason;
	}
	
	//------------------------------------------------------------
	public TDisconnectReason Reason()
	{
		return mReason;
	}
}
