package com.bratenor.srvr.hand;

import com.bratenor.core.ApMgrItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfCellMgrItf;
import com.bratenor.srvr.DataSetterRegisterAndConnectItf;
import com.bratenor.srvr.TSetupFlag;

/**
 * Base of the register and connect handlers. It adds the setup flags that the engine knows by
 * itself: how the device is connected right now.
 */
public abstract class RegisterAndConnect extends HandlerBase
{
	protected void AddKnownSetupFlags(DataSetterRegisterAndConnectItf dataSetter)
	{
		ApMgrItf apMgr = CoreFactory.GetApMgr();
		WfCellMgrItf cellMgr = CoreFactory.GetCellMgr();
		if (apMgr != null && apMgr.GetConnectedAccessPoint() != null)
			dataSetter.RaiseSetupFlag(TSetupFlag.RGF_AP_IS_CONNECTED);
		else if (cellMgr != null && cellMgr.IsCellConnected())
			dataSetter.RaiseSetupFlag(TSetupFlag.RGF_INTERNET_CONNECTED_VIA_CELLULAR);
	}
}
