/*
 * Describes a Wi-Fi profile being created or removed as an EProfileChange notification. Set
 * translates the caller's TProfileChange into a TRecType and stores the CNR, BSSID, SSID, creator
 * and encryption mode. CNR, BSSID and connection id also have their own setters for later changes.
 * The connection id sits outside Set, so it stays -1 until SetConnectionId runs, and refilling
 * through Set does not reset it.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TRecType;

public class ProfileChange extends BaseNotif {
	private TRecType mRecType = TRecType.RTP_CELL_EJECT;	// .RTP_CELL_EJECT -> Uninitialized
	private long mCnr = -1;		// -1 -> Uninitialized
	private Bssid mBssid;
	private Ssid mSsid;
	private TProfileCreator mCreator = TProfileCreator.PFC_UNKNOWN;
	private TEncMode mEncMode = TEncMode.ENC_UNKNOWN;
	/**
	 * -1 until SetConnectionId is called; neither the constructor nor Set assigns it.
	 */
	private long mConnectionId = -1;
	
	//------------------------------------------------------
	public ProfileChange(long localTimeMsSince1970, TProfileChange profileChange,
                 	     long cnr, Bssid bssid, Ssid ssid, 
                 	     TProfileCreator creator, TEncMode encMode) {
		super( TCode.EProfileChange );
		this.Set( localTimeMsSince1970, 
				  profileChange, 
				  cnr, bssid, ssid,
				  creator, encMode);
	}
	
	//------------------------------------------------------
	public void Set( long localTimeMsSince1970, 
					 TProfileChange profileChange,
                 	 long cnr, Bssid bssid, Ssid ssid, 
                 	 TProfileCreator creator, TEncMode encMode) {

		super.DoSet( localTimeMsSince1970 );
		// DoSet has already updated the timestamp, so an unsupported change type throws here and
		// leaves the object only partly refilled.
		mRecType = TProfileChange2TRecType(profileChange);
		mCnr = cnr;
		mBssid = bssid;
		mSsid = ssid;
		mCreator = creator;
		mEncMode = encMode;
	}
	
	//------------------------------------------------------
	public TRecType RecType() { return mRecType; }
	public long GetCnr() { return mCnr; }
	/**
	 * These setters each change one field and leave the timestamp and the record type as they are.
	 */
	public void SetCnr(long cnr) { mCnr = cnr; }
	public void SetBssid(Bssid bssid) { mBssid = bssid; }
	public Bssid GetBssid() { return mBssid; }
	public Ssid GetSsid() { return mSsid; }
	public TProfileCreator GetCreator() { return mCreator; }
	public TEncMode GetEncMode() { return mEncMode; }
	public long GetConnectionId() { return mConnectionId; }
	public void SetConnectionId(long connectionId) { mConnectionId = connectionId; }
	
	//------------------------------------------------------
	private static TRecType TProfileChange2TRecType(TProfileChange profileChange)
	{
		TRecType res;
		// Only PFC_PROFILE_CREATED and PFC_PROFILE_REMOVED are mapped; for example,
		// PFC_PROFILE_REMOVED becomes RTP_WIFI_PROFILE_REMOVED. Any other constant raises
		// IllegalArgumentException, and a null argument makes the switch throw
		// NullPointerException.
		switch (profileChange) {
		case PFC_PROFILE_CREATED:
			res = TRecType.RTP_WIFI_PROFILE_CREATED;
			break;
		case PFC_PROFILE_REMOVED:
			res = TRecType.RTP_WIFI_PROFILE_REMOVED;
			break;
		default:
			throw new IllegalArgumentException("Unsupported TProfileChange: " + profileChange);
		}
		return res;	
	}
}
