package com.bratenor.types.opn;

import com.bratenor.lang.WfUnknownItf;

/**
 * Common operator data, which WfOpnWifiItf extends with Wi-Fi specific fields.
 */
public interface WfOpnBaseItf extends WfUnknownItf
{
	//network ID
	int GetNetworkId();

	//network type
	TOpnOperatorType GetOperatorType();

	//capital expenditure
	float GetCapex();
	
	//operating expenditure
	float GetOpex();
}
