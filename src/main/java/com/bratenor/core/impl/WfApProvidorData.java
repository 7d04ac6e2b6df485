/*
 * Gathers, in one object, the figures the behaviour reports need about the access points around
 * and the current connection. The fields are assigned only in Create and no setter exists, so each
 * getter returns what was stored at creation. Scalars are copied, while the filter and the scan
 * list are held as references to the caller's objects.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorApProviderDataItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.hes.TConnFilter;

import java.util.ArrayList;

import wefi.cl.CnrScan;

/**
 * A snapshot of the access points around, taken for the behaviour reports.
 */
class WfApProvidorData implements BehaviorApProviderDataItf
{
	public static WfApProvidorData Create(int numWiFiCandidates, int totalApAround, int bestCandidateGrade,
			int connectedGrade, TConnFilter connFilter, float connectedCapex, float connectedOpex,
			int connectedOpnNetworkId, BeaconItf connectedBeacon, ArrayList<CnrScan> apList, CnrScan bestCnr,
			long lastScanTimestamp)
	{
		WfApProvidorData self = new WfApProvidorData();
		self.mNumWiFiCandidates = numWiFiCandidates;
		self.mTotalApAround = totalApAround;
		self.mConnectedGrade = connectedGrade;
		self.mConnFilter = connFilter;
		self.mConnectedCapex = connectedCapex;
		self.mConnectedOpex = connectedOpex;
		self.mConnectedOpnNetworkId = connectedOpnNetworkId;
		// The list itself is not copied, so later changes the caller makes to it show through
		// GetApList. A caller of GetApList can also change the list this object holds.
		self.mApList = apList;
		self.mLastScanTimestamp = lastScanTimestamp;
		return self;
	}

	public int GetNumWiFiCandidates() { return mNumWiFiCandidates; }
	public int GetTotalApAround() { return mTotalApAround; }
	public int GetConnectedGrade() { return mConnectedGrade; }
	public TConnFilter GetConnFilter() { return mConnFilter; }
	public float GetConnectedCapex() { return mConnectedCapex; }
	public float GetConnectedOpex() { return mConnectedOpex; }
	public int GetConnectedOpnNetworkId() { return mConnectedOpnNetworkId; }
	public ArrayList<CnrScan> GetApList() { return mApList; }
	public long GetLastWifiScanTime() { return mLastScanTimestamp; }

	private WfApProvidorData()
	{
	}

	/**
	 * Grades, counts and the network id are kept as plain ints with no range check. Any value the
	 * caller passes is reported back unchanged.
	 */
	private int mNumWiFiCandidates;
	private int mTotalApAround;
	private int mConnectedGrade;
	private TConnFilter mConnFilter;
	private float mConnectedCapex;
	private float mConnectedOpex;
	private int mConnectedOpnNetworkId;
	private ArrayList<CnrScan> mApList;
	/**
	 * Read back through GetLastWifiScanTime; it is stored as given, with no unit conversion.
	 */
	private long mLastScanTimestamp;
}
