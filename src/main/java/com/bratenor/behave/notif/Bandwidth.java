/*
 * Carries one bandwidth reading (bits per second, connection type and bandwidth kind) as an
 * EBandwidth notification. The constructor delegates to Set, so a new instance and a refilled one
 * are filled the same way.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TConnType;

public class Bandwidth extends BaseNotif {
	/**
	 * Negative sentinel values that lie apart from any non-negative rate; Set stores whatever int
	 * it receives, including these.
	 */
	public static final int BW_GENERAL_ERROR = -2;
	public static final int BW_TRAFFIC_REDUCTION = -3;
	private int             mBitsPerSecond;
	private TConnType       mConnType  = TConnType.CNT_LAN;
	private TBandwidthType  mBandwidthType = TBandwidthType.BTP_ACTIVE;
	
	public Bandwidth( long localTimeMsSince1970, TConnType connType, TBandwidthType btyp, int bitsPerSecond ){
		super( TCode.EBandwidth );
		this.Set( localTimeMsSince1970, connType, btyp, bitsPerSecond );
	}
	/**
	 * Public, so an existing instance can be refilled; the base timestamp is stored through DoSet
	 * before the fields.
	 */
	public void Set( long localTimeMsSince1970, TConnType connType, TBandwidthType btyp, int bitsPerSecond ){
		super.DoSet( localTimeMsSince1970 );
		mConnType = connType;
		mBandwidthType = btyp;
		mBitsPerSecond = bitsPerSecond;
	}
	public int  BitsPerSecond() { return mBitsPerSecond; }
	public TConnType ConnType() { return mConnType; }
	public TBandwidthType GetBandwidthType() {
		return mBandwidthType;
	}
	

}
