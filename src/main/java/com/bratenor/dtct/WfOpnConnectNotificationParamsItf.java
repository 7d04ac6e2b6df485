package com.bratenor.dtct;

import com.bratenor.behave.notif.TOpnConnectFailReason;
import com.bratenor.lang.WfUnknownItf;

/**
 * What a hotspot login attempt ended with, for the realm and behaviour reports.
 */
public interface WfOpnConnectNotificationParamsItf extends WfUnknownItf
{
	public TOpnConnectFailReason FailReason();

	public boolean WisprLoginSucceeded();

	public boolean ConnectFailed();

	public int WisprStatus();
}
