package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnFilter;

import java.util.ArrayList;

import wefi.cl.CnrScan;

/**
 * The access point data that the behavior manager takes into its measurements.
 */
public interface BehaviorApProviderDataItf extends WfUnknownItf
{
	int GetNumWiFiCandidates();
	int GetTotalApAround();
	int GetConnectedGrade();
	TConnFilter GetConnFilter();
	float GetConnectedCapex();
	float GetConnectedOpex();
	int GetConnectedOpnNetworkId();
	ArrayList<CnrScan> GetApList();
	long GetLastWifiScanTime();
}
