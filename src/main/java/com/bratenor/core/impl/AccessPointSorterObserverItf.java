package com.bratenor.core.impl;

import com.bratenor.lang.WfUnknownItf;

/**
 * Told by the sorter when a configured parameter of the sorting changed.
 */
interface AccessPointSorterObserverItf extends WfUnknownItf
{
	public void AccessPointSorter_OnParamsChanged();
}
