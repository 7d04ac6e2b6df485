package com.bratenor.types;

import com.bratenor.lang.WfUnknownItf;

/**
 * Extends WfUnknownItf, so a supplier can be passed wherever that base type is accepted.
 */
public interface WfCellDataSupplierItf extends WfUnknownItf
{
					// Returns the current cell information.
	public WfCellItf	GetCellData ();
	
					// is packet data available?
	public boolean		IsPacketDataAvailable ();
	
	public WfCellItf	GetConnectedCell ();
	
	public boolean IsCellConnected ();
	
	public int GetCellQuality ();

}
