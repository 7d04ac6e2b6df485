/*
 * ELatency notification holding one latency value in milliseconds and the connection type it
 * applies to. The constructor delegates to the public Set, so an instance can be refilled later.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TConnType;

public class Latency extends BaseNotif {
	private long 			mMilliSeconds;
	/**
	 * The CNT_LAN default is replaced by the constructor's Set call before any getter can run.
	 */
	private TConnType       mConnType  = TConnType.CNT_LAN;
	
	public Latency( long localTimeMsSince1970, TConnType connType, long milliSeconds ){
		super( TCode.ELatency );
		this.Set( localTimeMsSince1970, connType, milliSeconds );
	}
	public void Set( long localTimeMsSince1970, TConnType connType, long milliSeconds ){
		super.DoSet( localTimeMsSince1970 );
		mConnType = connType;
		mMilliSeconds = milliSeconds;
	}
	public long  MilliSeconds() { return mMilliSeconds; }
	public TConnType ConnType() { return mConnType; }
}
