package com.bratenor.dtct;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.xcpt.WfException;

/**
 * One step of the hotspot state machine.
 */
public interface WfStateTransitionItf extends WfUnknownItf
{
	public void ChangeState(WfStateEnv env) throws WfException;

	public String DebugName();
}
