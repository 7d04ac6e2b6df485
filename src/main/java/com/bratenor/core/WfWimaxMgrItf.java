package com.bratenor.core;

import com.bratenor.behave.Traffic;
import com.bratenor.types.WfWimaxDataSupplierItf;
import com.bratenor.types.WfWimaxItf;
import com.bratenor.types.hes.TDisconnectReason;

/** Wimax manager interface */
public interface WfWimaxMgrItf extends WfWimaxDataSupplierItf
{
	/**
	 * @return whether or not we are currently connected.
     */
	public boolean IsWimaxConnected ();

	/**
	 * Update the WiMax current RSSI using the instantaneous value
	 * @param timeStamp time-stamp
	 * @param rssi RSSI value
	 */
	public void NotifyRssiChanged (long timeStamp, int rssi);

	/**
	 * Set that we are now connected by WiMax.
	 *
	 * @param timeStamp
	 *            - the time stamp.
	 */
	public void SetWimaxConnected (long timeStamp, WfWimaxItf wimax, Traffic wimaxTraffic, Traffic wefiOwnTraffic);

	/** Set that we are not currently connected by WiMax
	 *
	 * @param timeStamp
	 *            - the time stamp.
	 */
	public void SetWimaxDisconnected (long timeStamp, TDisconnectReason disconnectReason);
}
