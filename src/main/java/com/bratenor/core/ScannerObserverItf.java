package com.bratenor.core;

import com.bratenor.core.type.TScanTrigger;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.WfCellItf;

import java.util.ArrayList;

/**
 * Receives the beacons of a scan and the cell data seen with them.
 */
public interface ScannerObserverItf extends WfUnknownItf
{
	public void Scanner_OnResults(TScanTrigger trigger, ArrayList<BeaconItf> beaconList, WfCellItf cellData);
}
