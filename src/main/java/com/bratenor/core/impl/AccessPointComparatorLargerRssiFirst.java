package com.bratenor.core.impl;

/**
 * The base order, with access points of equal group and quality ordered from the strongest RSSI
 * to the weakest.
 */
class AccessPointComparatorLargerRssiFirst extends AccessPointComparator
{
	@Override
	public int compare(AccessPoint ap1, AccessPoint ap2)
	{
		int res = super.compare(ap1, ap2);
		if (res == 0)
			res = ap2.GetRssi_dBm() - ap1.GetRssi_dBm();
		return res;
	}
}
