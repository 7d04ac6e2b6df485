package com.bratenor.core.sys;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.sys.WfSystemStateMgrObserverItf;

/**
 * One queued change of system state; it tells an observer about itself.
 */
public interface WfNotifySystemStateItf extends WfUnknownItf
{
	public void TellObserver(WfSystemStateMgrObserverItf observer);
}
