/*
 * Declares the callbacks a probe uses to report a measurement: connecting to the URL, starting to
 * measure at the resolved URL, and then either a rate in bits per second or a failure code. Each
 * callback also carries the connection type and platform data.
 */
package com.bratenor.core.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.types.hes.TConnType;

/********************************************************************************************
	Interface:		WfBandwidthProbeObserverItf
*********************************************************************************************/

public interface WfBandwidthProbeObserverItf extends WfUnknownItf
{
	//************************************************************************************************
	// 	Public Methods
	//************************************************************************************************


	void BandwidthProbe_OnConnecting
	(
		String			url,		   	// I
		TConnType		connType,	   	// I
		WfUnknownItf	platformData	// I
	);

	void BandwidthProbe_OnStartMeasuring
	(
		String			resolvedUrl,	// I
		TConnType		connType,	   	// I
		WfUnknownItf	platformData	// I
	);

	/**
	 * bitsPerSecond arrives as the full long value, even when the value recorded with the behavior
	 * manager had to be replaced.
	 */
	void BandwidthProbe_OnSuccess
	(
		long			bitsPerSecond,	// I
		TConnType		connType,	   	// I
		WfUnknownItf	platformData	// I
	);

	/**
	 * failure is the code the finder reported, and TBandwidthFailure2String can turn it into a
	 * readable label.
	 */
	void BandwidthProbe_OnFailure
	(
		TBandwidthFailure	failure,	   	// I
		TConnType			connType,	   	// I
		WfUnknownItf		platformData	// I
	);

	
	}
