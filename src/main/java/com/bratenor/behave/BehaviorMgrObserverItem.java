package com.bratenor.behave;

/**
 * One "item added" call kept for the observer until it can be called outside the lock.
 */
class BehaviorMgrObserverItem
{
	private boolean mIsSendingInProgress;

	static BehaviorMgrObserverItem Create(boolean isSendingInProgress)
	{
		BehaviorMgrObserverItem self = new BehaviorMgrObserverItem();
		self.mIsSendingInProgress = isSendingInProgress;
		return self;
	}

	boolean GetIsSendingInProgress()
	{
		return mIsSendingInProgress;
	}
}
