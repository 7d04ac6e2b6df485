package com.bratenor.core;

import com.bratenor.lang.WfUnknownItf;

/**
 * The platform's Wi-Fi scanner. Scan asks for a scan; the results reach the observer.
 */
public interface ScannerItf extends WfUnknownItf
{
	public void Scan();

	public void SetObserver(ScannerObserverItf observer);
}
