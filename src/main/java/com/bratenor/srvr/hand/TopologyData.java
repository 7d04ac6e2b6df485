package com.bratenor.srvr.hand;

import com.bratenor.srvr.DataSetterTopologyItf;

/**
 * Implements the topology data setter. The values go to the TOPOLOGY request.
 */
public class TopologyData implements DataSetterTopologyItf
{
	public String mClientLocalIp;

	public void SetClientLocalIp(String clientLocalIp)
	{
		mClientLocalIp = clientLocalIp;
	}
}
