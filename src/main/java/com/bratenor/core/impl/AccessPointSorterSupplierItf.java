package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Bssid;

import java.util.HashMap;

/**
 * Gives the sorter the access points it sorts.
 */
interface AccessPointSorterSupplierItf extends WfUnknownItf
{
	public HashMap<Bssid, AccessPoint> AccessPointSorter_GetAccessPointMap();
}
