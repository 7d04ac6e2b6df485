package com.bratenor.core.sys;

import com.bratenor.lang.WfUnknownItf;

/**
 * Told by the access point manager about the Wi-Fi options that decide switching Wi-Fi.
 */
public interface WfWiFiControllerApObserverItf extends WfUnknownItf
{
	public void OnWifiOptionsExhausted();

	public void OnFreshWifiCandidate();

	public void OnWiFiInternetFound();
}
