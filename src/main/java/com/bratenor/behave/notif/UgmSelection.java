/*
 * EUgmSelection notification recording an SSID, a CNR value and the TUgmType of the selection. It
 * can be refilled through Set.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TUgmType;

public class UgmSelection extends BaseNotif {
	private Ssid			mSsid;
	private long			mCnr;
	/**
	 * The UGM_NOTIFICATION default never survives construction, because the constructor always
	 * calls Set.
	 */
	private TUgmType		mUgmType = TUgmType.UGM_NOTIFICATION;

	public UgmSelection( long localTimeMsSince1970, Ssid ssid, long cnr, TUgmType ugmType ){
		super( TCode.EUgmSelection );
		this.Set( localTimeMsSince1970, ssid, cnr, ugmType );
	}
	
	public void 			Set( long localTimeMsSince1970, Ssid ssid, long cnr, TUgmType ugmType ){
		super.DoSet( localTimeMsSince1970 );
		mSsid = ssid;
		mCnr  = cnr;
		mUgmType = ugmType;
	}
	
	public Ssid GetSsid() {
		return mSsid;
	}
	
	public long	Cnr() {
		return mCnr;
	}
	
	public TUgmType	UgmType() {
		return mUgmType;
	}
}
