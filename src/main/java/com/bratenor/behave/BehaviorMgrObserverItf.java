package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

/**
 * Registered through BehaviorMgrItf.SetObserver. isSendingInProgress reports whether a behavior
 * report was being sent when the item was added.
 */
public interface BehaviorMgrObserverItf extends WfUnknownItf {
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Behavior Mgr notifies us - BM has a new record
	///////////////////////////////////////////////////////////////////////////////////////
	public abstract void BehaviorMgr_OnItemAdded (boolean isSendingInProgress);

}
