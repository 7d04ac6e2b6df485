package com.bratenor.core.sys;

import com.bratenor.lang.WfUnknownItf;

/**
 * What the Wi-Fi controller asks the access point manager.
 */
public interface WfWiFiControllerApSupplierItf extends WfUnknownItf
{
	public boolean IsConnectedToWiFi();

	public boolean SpocAvailable();

	public boolean ExternalProfileAvailable();
}
