/*
 * ECellRssiChanged notification holding a new cellular signal strength in dBm. Set is private, so
 * the value is fixed once the object is built.
 */
package com.bratenor.behave.notif;

public class CellRssiChanged extends BaseNotif {
	/**
	 * Stored as given, with no range check, so any int is accepted.
	 */
	private int mRssi_dBm;
	public CellRssiChanged(long localTimeMsSince1970, int newRssi_dBm) 
		{
		super( TCode.ECellRssiChanged );
		Set( localTimeMsSince1970, newRssi_dBm );
	}
	private void Set( long localTimeMsSince1970, int newRssi_dBm ) {
		super.DoSet( localTimeMsSince1970 );
		mRssi_dBm = newRssi_dBm;		
	}
	public int GetRssi_dBm() {
		return mRssi_dBm;
	}
}
