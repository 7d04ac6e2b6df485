/*
 * Receives interval configuration values per limit type through the base observer's SetConfigValue
 * hook and passes only the cell and WiFi bandwidth intervals to the traffic reduction object.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.xcpt.WfException;

// the configuration observer for the intervals
public class WfTrafficReductionIntervalsConfigObserver extends WfTrafficReductionConfigObserver
{
	public WfTrafficReductionIntervalsConfigObserver()
	{		
	}

	public static WfTrafficReductionIntervalsConfigObserver Create(WfTrafficReduction trafficReduction) throws WfException
	{
		WfTrafficReductionIntervalsConfigObserver self = new WfTrafficReductionIntervalsConfigObserver();
		// Create calls Init on the observer before returning it, so callers should use Create
		// rather than the bare constructor.
		self.Init(trafficReduction);
		return self;
	}

	@Override
	protected void SetConfigValue(TTrafficReductionLimits limitType, int value)
	{
		switch (limitType)
		{
		// only the bandwidth test intervals are applied
		case TRL_BW_LIMIT_CELL:
		case TRL_BW_LIMIT_WIFI:
			mTrafficReduction.SetInterval(limitType, value);
			break;
		// TRL_BEHAVIOR_LIMIT_CELL also has an interval path, but its value lands here and is
		// dropped.
		default:
			break;
		}
	}
}
