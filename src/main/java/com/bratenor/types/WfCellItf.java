/*
 * Read access to a cell network's APN, subscriber id, name, radio technology, GSM and CDMA
 * location codes and signal, on top of WfNetworkItf; the OPN is the only value it lets callers
 * set.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.opn.WfOpnCellItf;

public interface WfCellItf extends WfNetworkItf
{
	public String GetApn ();
	public String GetSubscriberId ();
	public String GetName ();
	public TCellNetworkType GetNetworkType ();
	public int GetRssi_dBm ();
	public boolean IsDataAvailable ();
	public boolean IsCellAround ();
	public TCellTech GetTech ();
	public TCellSubTech GetSubTech ();
	public int GetGsmPlmn ();
	public int GetGsmLac ();
	public int GetGsmCid ();
	public int GetCdmaSid ();
	public int GetCdmaNid ();
	public int GetCdmaBsid ();
	public WfOpnCellItf GetOpn ();
	/**
	 * WfCell keeps a clone of the given OPN, and null clears it.
	 */
	public void SetOpn (WfOpnCellItf opn);
	@Override
    public Wf3rdPartyInfoItf Get3rdPartyInfo ();
}
