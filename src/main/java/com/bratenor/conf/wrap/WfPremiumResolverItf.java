package com.bratenor.conf.wrap;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.Ssid;

/**
 * Finds the premium provider of a spot, by SSID, or a provider by its name. Null when none.
 */
public interface WfPremiumResolverItf extends WfUnknownItf
{
	public WfPremiumProviderItf GetProvider(Ssid ssid);

	public WfPremiumProviderItf GetProviderByName(String providerName);
}
