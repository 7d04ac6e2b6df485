/*
 * Declares the contract for a bandwidth probe: Start begins a measurement for a connection type
 * and reports whether it started, and TBandwidthFailure2String turns a failure code into a
 * readable label.
 */
package com.bratenor.core.net;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.net.util.TBandwidthFailure;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

/********************************************************************************************
	Interface:		WfBandwidthProbeItf
*********************************************************************************************/

public interface WfBandwidthProbeItf extends WfUnknownItf
{
	//************************************************************************************************
	// 	Public Methods
	//************************************************************************************************


	boolean		Start	(TConnType connType,WfUnknownItf platformData) throws WfException;

	/**
	 * Turns a failure code into a label suitable for logs or display.
	 */
	String	TBandwidthFailure2String
	(
		TBandwidthFailure failure		   	// I
	);


	}
