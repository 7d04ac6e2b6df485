package com.bratenor.core;

import com.bratenor.behave.Traffic;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;

/** Cellular manager interface */
public interface WfCellMgrItf extends WfCellDataSupplierItf
{
	/** Decided to stay connected */
	public void DecidedToStayConnected ();

	/** Notify cell type changed */
	public void NotifyCellTechChanged(long timeStamp, WfCellItf cell, long rx, long tx);

	/**
	 * Update the cellular current RSSI using the instantaneous value
	 * @param timeStamp time-stamp
	 * @param rssi RSSI value
	 */
	public void NotifyRssiChanged (long timeStamp, int rssi);

	/** Set that we are now connected by cellular. */
	public void SetCellConnected (WfCellItf connectedCell, Traffic traffic);

	/** Set that we are not currently connected by cellular */
	public void SetCellDisconnected ();
}
