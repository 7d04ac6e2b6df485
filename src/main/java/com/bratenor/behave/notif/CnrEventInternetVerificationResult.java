/*
 * Records the result of an internet check on one network, identified by BSSID and SSID, as an
 * ECnrEventInternetVerificationResult notification. It keeps two flags, one for internet
 * reachability and one for the captive state. The CNR measurement, the timestamp and the network
 * identity are kept by CnrEventBase.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.Ssid;

public class CnrEventInternetVerificationResult extends CnrEventBase
{
	private boolean		mHasInternet;
	private boolean		mIsCaptive;

	//------------------------------------------------------------
	public CnrEventInternetVerificationResult( long localTimeMsSince1970, long cnrMeasurement, Bssid bssid, Ssid ssid, 
											   boolean hasInternet, boolean isCaptive )
	{
		// The base constructor stores the timestamp, the measurement and the network identity;
		// only the two flags are assigned in this class.
		super( TCode.ECnrEventInternetVerificationResult, localTimeMsSince1970, cnrMeasurement, bssid, ssid );
		mHasInternet = hasInternet;
		mIsCaptive = isCaptive;
	}

	//------------------------------------------------------------
	public void Set( long localTimeMsSince1970, TCnrEventType type, long cnrMeasurement, 
				     Bssid bssid, Ssid ssid, boolean hasInternet, boolean isCaptive )
	{
		// Refills an existing instance: DoSet1 resets the base fields, then both flags are
		// overwritten.
		super.DoSet1( localTimeMsSince1970, cnrMeasurement, bssid, ssid );
		mHasInternet = hasInternet;
		mIsCaptive = isCaptive;
	}
	
	//------------------------------------------------------------
	public boolean HasInternet()
	{
		return mHasInternet;
	}
	
	//------------------------------------------------------------
	public boolean IsCaptive()
	{
		return mIsCaptive;
	}
}
