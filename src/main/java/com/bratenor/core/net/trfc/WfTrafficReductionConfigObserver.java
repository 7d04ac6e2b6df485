/*
 * Base for config observers of traffic reduction settings. When a value is created or changed, it
 * reads the value as a 32-bit int, maps the config path to a limit type and passes both to
 * SetConfigValue(limitType, value). Removals are only logged. Subclasses reach the target
 * WfTrafficReduction through the field that Init sets.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.conf.WfConfigObserverItf;
import com.bratenor.conf.WfConfigValueItf;
import com.bratenor.logger.WfLog;

public abstract class WfTrafficReductionConfigObserver implements WfConfigObserverItf {
	
    protected static final String module = "TrfcRdct";
    
	protected WfTrafficReductionConfigObserver() {
	}
	
	/**
	 * Stores the instance that subclasses act on; until this is called, the field is null.
	 */
	protected void Init(WfTrafficReduction trafficReduction) {
		this.mTrafficReduction = trafficReduction;
	}

	// WfConfigObserverItf
	@Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value) {
		SetConfigValue(fullPath, value);
	}
	
	@Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf oldValue) {
		if (WfLog.mLevel >= 4) WfLog.Debug(module, "WfConfig_OnValueRemoved ignored");
	}
	
	@Override
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
		SetConfigValue(fullPath, newValue);
	}
	
	/**
	 * Hook for subclasses; this version only logs at debug level.
	 */
	protected  void SetConfigValue(TTrafficReductionLimits limitType, int value) {
		if (WfLog.mLevel >= 4) WfLog.Debug(module, " ======= !! =======>> SetConfigValue must be overridden by derived class (should be declared abstract, but wefilang.pl can't handle)");
	}
	
	/**
	 * A missing or unreadable int value is logged and dropped. StringToLimitType returns
	 * TRL_NUMBER_OF_VALUES for a path with no matching limit, and that value is dropped too.
	 */
	private  void SetConfigValue(String fullPath, WfConfigValueItf value) {
		int int32Value;
		try {
			Integer in32Obj = value.GetInt32();
			if (in32Obj == null) {
				if (WfLog.mLevel >= 2) WfLog.Warn(module, "SetConfigValue: WfConfigValueItf.GetInt32() returns null for " + fullPath);
				return;
			}
			int32Value = in32Obj.intValue();
		} catch(Exception e) {
			if (WfLog.mLevel >= 2) WfLog.Warn(module, "SetConfigValue: Could not get int32 value of " + fullPath + ". Error was: " + e.toString());
			return;
		}
		TTrafficReductionLimits limitType = WfTrafficReductionConfigStr.StringToLimitType(fullPath);
		if (limitType != TTrafficReductionLimits.TRL_NUMBER_OF_VALUES) {
			SetConfigValue(limitType, int32Value);
		} else {
			if (WfLog.mLevel >= 2) WfLog.Warn(module, "SetConfigValue: invalid key " + fullPath);
		}
	}
	
	protected WfTrafficReduction mTrafficReduction;
}
