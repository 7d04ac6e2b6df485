package com.bratenor.behave.notif;

import com.bratenor.behave.TVirtualSession;

/**
 * Notification that can mark a virtual session, one that the behavior manager opens or closes by
 * itself rather than on a real connection change.
 */
public class BaseNotifWithVirtualSessionAttribute extends BaseNotif
{
	private TVirtualSession mVirtualSession = TVirtualSession.VS_NON_VIRTUAL_SESSION;

	protected BaseNotifWithVirtualSessionAttribute( TCode code )
	{
		super( code );
	}

	public void SetVirtualSession( TVirtualSession virtualSession )
	{
		mVirtualSession = virtualSession;
	}

	public TVirtualSession VirtualSession()
	{
		return mVirtualSession;
	}

	public boolean IsVirtualSession()
	{
		return mVirtualSession == TVirtualSession.VS_VIRTUAL_SESSION;
	}
}
