package com.bratenor.net.util;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnType;

/**
 * Progress and result of one WfBandwidthFinder measurement. Each call carries the platform data
 * and caller context given to Start.
 */
public interface WfBandwidthFinderObserverItf extends WfUnknownItf
{
	void BandwidthFinder_OnConnecting(String url, TConnType connType, WfUnknownItf platformData, WfUnknownItf callerContext);
	void BandwidthFinder_OnStartMeasuring(String resolvedUrl, TConnType connType, WfUnknownItf platformData, WfUnknownItf callerContext);
	void BandwidthFinder_OnSuccess(long bitsPerSecond, TConnType connType, WfUnknownItf platformData, WfUnknownItf callerContext);
	void BandwidthFinder_OnFailure(TBandwidthFailure failure, TConnType connType, WfUnknownItf platformData, WfUnknownItf callerContext);
}
