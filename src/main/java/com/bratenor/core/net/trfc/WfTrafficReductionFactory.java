package com.bratenor.core.net.trfc;

/**
 * Hands the traffic reduction singleton to the parts that ask it before talking to the network.
 */
public class WfTrafficReductionFactory
{
	/**
	 * Throws NullPointerException until the core has created the traffic reduction.
	 */
	public static WfTrafficReductionItf GetInstance()
	{
		return WfTrafficReduction.GetInstance();
	}
}
