/*
 * EServerTalkStatus notification carrying one TServerTalkStatus and its timestamp; Set can refill
 * an existing instance.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TServerTalkStatus;

public class ServerTalkStatus extends BaseNotif {
	/**
	 * The constructor's Set call overwrites STS_UNKNOWN, and Set stores null as given.
	 */
	private TServerTalkStatus	mStatus = TServerTalkStatus.STS_UNKNOWN;
	
	public ServerTalkStatus( long localTimeMsSince1970, TServerTalkStatus status ){
		super( TCode.EServerTalkStatus );
		this.Set( localTimeMsSince1970, status );
	}
	
	public void 			Set( long localTimeMsSince1970, TServerTalkStatus status ){
		super.DoSet( localTimeMsSince1970 );
		mStatus = status;
	}
	
	public TServerTalkStatus Status() {
		return mStatus;
	}
}
