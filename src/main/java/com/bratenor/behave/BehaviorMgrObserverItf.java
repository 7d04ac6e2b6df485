package com.bratenor.behave;

import com.bratenor.lang.WfUnknownItf;

/**
 * Registered through BehaviorMgrItf.SetObserver. isFull reports whether the cache is full after
 * the item was added.
 */
public interface BehaviorMgrObserverItf extends WfUnknownItf {
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Behavior Mgr notifies us - BM has a new record
	///////////////////////////////////////////////////////////////////////////////////////
	public abstract void BehaviorMgr_OnItemAdded (boolean isFull);

}
