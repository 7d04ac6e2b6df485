package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TCellNetworkType;

/**
 * Told by the cell manager about changes of the cellular connection.
 */
public interface WfCellMgrObserverItf extends WfUnknownItf
{
	public void CellMgr_OnCellConnected();

	public void CellMgr_OnDecidedToStayConnected();

	public void CellMgr_OnNetworkTypeChanged(TCellNetworkType oldType, TCellNetworkType newType);

	public void CellMgr_OnCellNetworkDisconnected();

	public void CellMgr_OnDataChangedOutOfScan();
}
