package com.bratenor.core;

import com.bratenor.core.type.TWiFiAvailability;
import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.core.AccessPointItf;

/**
 * The most important kind of Wi-Fi available now, and the access point recommended for it.
 */
public interface WfWiFiAvailabilityItf extends WfUnknownItf
{
	public TWiFiAvailability MostImportant();

	public AccessPointItf RecommendedAccessPoint();
}
